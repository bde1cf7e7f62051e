/*
 * Script action event that reports BROWSE_SCRIPT_EVENT_TYPE, so handlers for that type or for the
 * root script type receive it.
 */
package fr.torsator.ipag.sphere.client.recipe.action;

import javafx.event.EventTarget;
import javafx.event.EventType;

public class BrowseScriptActionEvent extends ScriptActionEvent {

  public BrowseScriptActionEvent(Object source, EventTarget target) {
    super(source, target);
  }

  @Override
  public EventType getEventType() {
    return Actions.BROWSE_SCRIPT_EVENT_TYPE;
  }
}

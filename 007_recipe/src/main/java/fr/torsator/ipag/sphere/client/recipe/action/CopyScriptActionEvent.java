/*
 * Script action event that reports COPY_SCRIPT_EVENT_TYPE, so handlers for that type or for the
 * root script type receive it.
 */
package fr.torsator.ipag.sphere.client.recipe.action;

import javafx.event.EventTarget;
import javafx.event.EventType;

public class CopyScriptActionEvent extends ScriptActionEvent {

  public CopyScriptActionEvent(Object source, EventTarget target) {
    super(source, target);
  }

  @Override
  public EventType getEventType() {
    return Actions.COPY_SCRIPT_EVENT_TYPE;
  }
}

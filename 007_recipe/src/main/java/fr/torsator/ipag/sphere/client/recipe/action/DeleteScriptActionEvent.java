/*
 * Script action event that reports DELETE_SCRIPT_EVENT_TYPE, so handlers for that type or for the
 * root script type receive it.
 */
package fr.torsator.ipag.sphere.client.recipe.action;

import javafx.event.EventTarget;
import javafx.event.EventType;

public class DeleteScriptActionEvent extends ScriptActionEvent {

  public DeleteScriptActionEvent(Object source, EventTarget target) {
    super(source, target);
  }

  @Override
  public EventType getEventType() {
    return Actions.DELETE_SCRIPT_EVENT_TYPE;
  }
}

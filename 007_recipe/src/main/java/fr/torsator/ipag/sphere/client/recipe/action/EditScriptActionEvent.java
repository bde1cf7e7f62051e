/*
 * Script action event that reports EDIT_SCRIPT_EVENT_TYPE, so handlers for that type or for the
 * root script type receive it.
 */
package fr.torsator.ipag.sphere.client.recipe.action;

import javafx.event.EventTarget;
import javafx.event.EventType;

public class EditScriptActionEvent extends ScriptActionEvent {

  public EditScriptActionEvent(Object source, EventTarget target) {
    super(source, target);
  }

  @Override
  public EventType getEventType() {
    return Actions.EDIT_SCRIPT_EVENT_TYPE;
  }
}

/*
 * Base action event for script commands that reports the root script event type. Each subclass
 * overrides getEventType to return its own subtype.
 */
package fr.torsator.ipag.sphere.client.recipe.action;

import javafx.event.ActionEvent;
import javafx.event.EventTarget;
import javafx.event.EventType;

public class ScriptActionEvent extends ActionEvent {

  public ScriptActionEvent(Object source, EventTarget target) {
    super(source, target);
  }

  /**
   * super.copyFor clones this object, so the copy keeps its subclass and with it the same
   * getEventType.
   */
  @Override
  public ActionEvent copyFor(Object source, EventTarget target) {
    // keeps the original source, only the target changes
    return super.copyFor(this.getSource(), target);
  }

  @Override
  public EventType getEventType() {
    return Actions.SCRIPT_EVENT_TYPE;
  }
}

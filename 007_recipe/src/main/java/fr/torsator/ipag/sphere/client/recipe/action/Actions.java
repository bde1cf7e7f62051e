/*
 * Declares the JavaFX event types for script actions as a two-level hierarchy of one root type and
 * ten subtypes, one for each command.
 */
package fr.torsator.ipag.sphere.client.recipe.action;

import javafx.event.EventType;

public interface Actions {

  /**
   * Root of the hierarchy. A handler registered for it also receives every subtype below, because
   * JavaFX matches handlers by event supertype.
   */
  public final static EventType SCRIPT_EVENT_TYPE = new EventType("script event");

  /**
   * Each subtype names SCRIPT_EVENT_TYPE as its parent, and the matching event class returns it
   * from getEventType.
   */
  public final static EventType BROWSE_SCRIPT_EVENT_TYPE = new EventType(SCRIPT_EVENT_TYPE, "browse scripts");
  public final static EventType EDIT_SCRIPT_EVENT_TYPE = new EventType(SCRIPT_EVENT_TYPE, "edit script");
  public final static EventType SET_MAIN_SCRIPT_EVENT_TYPE = new EventType(SCRIPT_EVENT_TYPE, "set main script");
  public final static EventType NEW_SCRIPT_EVENT_TYPE = new EventType(SCRIPT_EVENT_TYPE, "new script");
  public final static EventType DELETE_SCRIPT_EVENT_TYPE = new EventType(SCRIPT_EVENT_TYPE, "delete script");
  public final static EventType COPY_SCRIPT_EVENT_TYPE = new EventType(SCRIPT_EVENT_TYPE, "copy script");
  public final static EventType CUT_SCRIPT_EVENT_TYPE = new EventType(SCRIPT_EVENT_TYPE, "cut script");
  public final static EventType PASTE_SCRIPT_EVENT_TYPE = new EventType(SCRIPT_EVENT_TYPE, "paste script");
  public final static EventType RENAME_SCRIPT_EVENT_TYPE = new EventType(SCRIPT_EVENT_TYPE, "rename script");
  public final static EventType SAVE_SCRIPT_EVENT_TYPE = new EventType(SCRIPT_EVENT_TYPE, "save script");
}

/*
 * A filter item with no input of its own. Every listener registration, register and clear do
 * nothing, validate accepts any text, and the selected text is always empty.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.client.util.TaskPaneFactory;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.event.DocumentListener;

public class SeparatorFilterItem extends FilterItem {

  /**
   * The width argument is dropped. Both constructors produce the same item.
   */
  SeparatorFilterItem(String section, String browseType, String label, Width width, String toolTip) {
    this(section, browseType, label, toolTip);
  }

  SeparatorFilterItem(String section, String browseType, String label, String toolTip) {
    super(section, browseType, label, toolTip);
  }

  @Override
  void addActionListener(ActionListener listener) {
  }
  
  @Override
  void addDocumentListener(DocumentListener listener) {
  }
  
  @Override
  void addItemListener(ItemListener listener) {
  }
  
  @Override
  void addKeyListener(KeyListener listener) {
  }

  @Override
  void register(TaskPaneFactory taskPaneFactory) {
  }

  @Override
  boolean validate(String text) {
    // Accepts every value, including null, since the text is never examined.
    return true;
  }

  @Override
  void clear() {
  }

  @Override
  String getSelectedText() {
    return "";
  }
  
}

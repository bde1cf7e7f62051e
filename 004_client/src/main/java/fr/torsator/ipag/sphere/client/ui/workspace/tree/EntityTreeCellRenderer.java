/*
 * Keeps a set of decorators and applies each one to this renderer when decorate() runs; the set is
 * a HashSet, so equal decorators are held only once, the order they run in is not fixed, and add
 * and remove report whether the set changed.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.DefaultTreeCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EntityTreeCellRenderer extends DefaultTreeCellRenderer implements DecorableTreeCellRenderer
{
private static final Logger LOG = LoggerFactory.getLogger(EntityTreeCellRenderer.class);
  private Set<Decorator> decorators;

  EntityTreeCellRenderer() {
    this.decorators = new HashSet<>();
  }

  void decorate() {
    for (Decorator decorator : this.decorators) {
      decorator.decorate(this);
    }
  }

  public boolean addDecorator(Decorator decorator) {
    return this.decorators.add(decorator);
  }

  public boolean removeDecorator(Decorator decorator) {
    return this.decorators.remove(decorator);
  }
}

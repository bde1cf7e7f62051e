package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import java.awt.Component;

/**
 * Decorates either a component or a plain string.
 * 
 * @param <C> the type of component to decorate
 */
public interface Decorator<C extends Component> {
    /**
     * The component form changes the component in place. The string form returns a new string.
     */
    void decorate(C component);
    String decorate(String str);
}

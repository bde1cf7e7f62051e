/*
 * Lets a decorator be attached to or detached from an object, each call reporting a boolean.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

public interface Decorable {

	public boolean addDecorator(Decorator Decorator);

	public boolean removeDecorator(Decorator Decorator);	
}

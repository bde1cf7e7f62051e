package fr.torsator.ipag.sphere.client.recipe.view;

import org.w3c.dom.Element;

/**
 * Intended to load an (DOM) Element
 */
public interface DomTableView {

    /**
     * Adds one row built from the given DOM element.
     */
    public void add(Element node);
}

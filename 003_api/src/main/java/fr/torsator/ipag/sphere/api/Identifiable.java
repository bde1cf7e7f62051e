/*
 * Identified whose name can also be changed through setName.
 */
package fr.torsator.ipag.sphere.api;

public interface Identifiable extends Identified {

    public void setName(String name);

}

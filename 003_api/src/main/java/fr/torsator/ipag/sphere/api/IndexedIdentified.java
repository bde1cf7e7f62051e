/*
 * Combines an Integer id with a name, adding no members.
 */
package fr.torsator.ipag.sphere.api;

public interface IndexedIdentified extends Indexed, Identified {

}

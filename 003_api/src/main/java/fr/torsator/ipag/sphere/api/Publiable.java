/*
 * Contract for a public flag, its setter and a canPubly query.
 */
package fr.torsator.ipag.sphere.api;

public interface Publiable {
    boolean isPublic();
    void setPublic(boolean pub);
    boolean canPubly();
}

/*
 * Singleton language run from R2018a/bin/matlab under /usr, canonical name matlab, empty prefix,
 * version 2018a.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class Matlab2018a extends AbstractRecipeLanguage {

    public static final Matlab2018a INSTANCE = new Matlab2018a() ;

    private Matlab2018a() {
        super("Matlab 2018a", "matlab", "R2018a/bin/matlab", "", "2018a") ;
    }
}

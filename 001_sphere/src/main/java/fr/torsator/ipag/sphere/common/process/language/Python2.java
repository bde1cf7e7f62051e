/*
 * Singleton language run from bin/python2, canonical name python, prefix "--", version 2.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class Python2 extends AbstractRecipeLanguage {

    public static final Python2 INSTANCE = new Python2() ;

    private Python2() {
        super("Python 2", "python", "bin/python2", "--", "2") ;
    }
}

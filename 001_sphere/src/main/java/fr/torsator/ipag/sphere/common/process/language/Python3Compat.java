/*
 * Singleton language run from bin/python3-compat with canonical name python, prefix "--" and
 * version 3.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class Python3Compat extends AbstractRecipeLanguage {

    public static final Python3Compat INSTANCE = new Python3Compat() ;

    private Python3Compat() {
        super("Python 3 Compat", "python", "bin/python3-compat", "--", "3") ;
    }
}

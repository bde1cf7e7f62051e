/*
 * Singleton language run from bin/python3-guix with canonical name python, prefix "--" and version
 * 3.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class Python3Guix extends AbstractRecipeLanguage {

    public static final Python3Guix INSTANCE = new Python3Guix() ;

    private Python3Guix() {
        super("Python 3 Guix", "python", "bin/python3-guix", "--", "3") ;
    }
}

/*
 * Singleton language run from bin/python3-conda with canonical name python, prefix "--" and
 * version 3.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class Python3Conda extends AbstractRecipeLanguage {

    public static final Python3Conda INSTANCE = new Python3Conda() ;

    private Python3Conda() {
        super("Python 3 Conda", "python", "bin/python3-conda", "--", "3") ;
    }
}

/*
 * Singleton language run from bin/python3, canonical name python, prefix "--", version 3.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class Python3 extends AbstractRecipeLanguage {

    public static final Python3 INSTANCE = new Python3() ;

    private Python3() {
        super("Python 3", "python", "bin/python3", "--", "3") ;
    }
}

/*
 * Singleton language run from bin/python3-img, canonical name python, prefix "--", version 3.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class Python3Img extends AbstractRecipeLanguage {

    public static final Python3Img INSTANCE = new Python3Img() ;

    private Python3Img() {
        super("Python 3 Img", "python", "bin/python3-img", "--", "3") ;
    }
}

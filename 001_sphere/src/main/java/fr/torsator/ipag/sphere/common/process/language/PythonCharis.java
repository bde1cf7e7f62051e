/*
 * Singleton language run from bin/python-charis with canonical name python, prefix "--" and an
 * empty version.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class PythonCharis extends AbstractRecipeLanguage {

    public static final PythonCharis INSTANCE = new PythonCharis() ;

    private PythonCharis() {
        super("Python CHARIS", "python", "bin/python-charis", "--", "") ;
    }
}

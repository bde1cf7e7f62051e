/*
 * Singleton language run from bin/python-eso, canonical name python, prefix "--", empty version.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class PythonEso extends AbstractRecipeLanguage {

    public static final PythonEso INSTANCE = new PythonEso() ;

    private PythonEso() {
        super("Python ESO", "python", "bin/python-eso", "--", "") ;
    }
}

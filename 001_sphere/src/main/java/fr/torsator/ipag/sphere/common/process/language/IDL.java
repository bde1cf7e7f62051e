/*
 * Singleton language run from bin/idl, canonical name idl, with empty prefix and version.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class IDL extends AbstractRecipeLanguage {

    public static final IDL INSTANCE = new IDL() ;

    private IDL() {
        super("IDL", "idl", "bin/idl", "", "") ;
    }
}

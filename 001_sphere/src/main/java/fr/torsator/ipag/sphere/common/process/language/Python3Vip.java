/*
 * Singleton language run from bin/python3-vip, canonical name python, prefix "--", version 3.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class Python3Vip extends AbstractRecipeLanguage {

    public static final Python3Vip INSTANCE = new Python3Vip() ;

    private Python3Vip() {
        super("Python 3 VIP", "python", "bin/python3-vip", "--", "3") ;
    }
}

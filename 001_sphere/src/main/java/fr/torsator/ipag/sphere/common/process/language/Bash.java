/*
 * Singleton language run from bin/bash, canonical name shell, prefix "--", no version.
 */
package fr.torsator.ipag.sphere.common.process.language;

public final class Bash extends AbstractRecipeLanguage {

    public static final Bash INSTANCE = new Bash() ;

    private Bash() {
        super("Bash", "shell", "bin/bash", "--", "") ;
    }
}

/*
 * Holds the fixed description of one recipe language and derives from its binary path both the
 * path to run and a shell-escaped form. Subclasses pass their constants once to the five-argument
 * constructor. Equality, hash code and text form rest on the name alone.
 */
package fr.torsator.ipag.sphere.common.process.language;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Base of the recipe languages. A binary path is relative (element-wise suffix matched by
 * RecipeLanguage.Language.getLanguageByBinaryPath) and is executed under /usr.
 */
public abstract class AbstractRecipeLanguage implements RecipeLanguage {

    private static final Path EXECUTABLE_ROOT = Path.of("/usr") ;

    private final String name ;
    private final String canonicalName ;
    private final Path binaryPath ;
    private final String prefix ;
    private final String version ;

    protected AbstractRecipeLanguage() {
        // Leaves name and canonical name null and the binary path empty; an empty relative path
        // resolves to /usr itself in getExecutableBinaryPath.
        this(null, null, "", "", "") ;
    }

    protected AbstractRecipeLanguage(String name, String canonicalName, String binaryPath, String prefix, String version) {
        this.name = name ;
        this.canonicalName = canonicalName ;
        this.binaryPath = Path.of(binaryPath) ;
        this.prefix = prefix ;
        this.version = version ;
    }

    @Override
    public String getName() {
        return name ;
    }

    @Override
    public String getCanonicalName() {
        return canonicalName ;
    }

    @Override
    public Path getBinaryPath() {
        return binaryPath ;
    }

    @Override
    public Path getExecutableBinaryPath() {
        Path binary = getBinaryPath() ;
        // A relative path is placed under /usr, so bin/bash gives /usr/bin/bash; an absolute path
        // is returned unchanged.
        return binary.isAbsolute() ? binary : EXECUTABLE_ROOT.resolve(binary) ;
    }

    /**
     * The binary path with "/" separators and blanks escaped for a shell.
     */
    @Override
    public String getEscapedBinaryPath() {
        // Backslashes become slashes before blanks are escaped, so the added backslashes survive:
        // a\b c gives a/b\ c.
        return getBinaryPath().toString().replace('\\', '/').replace(" ", "\\ ") ;
    }

    @Override
    public String getVersion() {
        return version ;
    }

    @Override
    public String getPrefix() {
        return prefix ;
    }

    @Override
    public boolean equals(Object o) {
        // Any RecipeLanguage with the same name is equal, whatever its class.
        return o instanceof RecipeLanguage && Objects.equals(getName(), ((RecipeLanguage) o).getName()) ;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getName()) ;
    }

    @Override
    public String toString() {
        return getName() ;
    }
}

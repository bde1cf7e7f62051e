/*
 * Describes a language a recipe runs in: its names, binary paths, version and prefix. The Language
 * enum gives each known language a constant that forwards every call to a singleton
 * implementation. getLanguageByBinaryPath maps an executable path back to the first constant, in
 * declaration order, whose binary path is a path suffix of it, and falls back to unknown. UNKNOWN
 * is that fallback, with an empty binary path, version and prefix.
 */
package fr.torsator.ipag.sphere.common.process.language;

import fr.torsator.ipag.sphere.api.Identified;

import java.nio.file.Path;

/**
 *
 * Encapsulates a language. In particular associates a canonical name and a name.
 */
public interface RecipeLanguage extends Identified {

    /**
     * Both the canonical name and toString report "unknown". The remaining path methods come from
     * AbstractRecipeLanguage.
     */
    static final RecipeLanguage UNKNOWN = new AbstractRecipeLanguage() {

        @Override
        public String getCanonicalName() {
            return getName() ;
        }

        @Override
        public String getName() {
            return "unknown" ;
        }

        @Override
        public Path getBinaryPath() {
            return Path.of("") ;
        }

        @Override
        public String getVersion() {
            return "" ;
        }

        @Override
        public String getPrefix() {
            return "" ;
        }

        @Override
        public String toString() {
            return getName() ;
        }

    } ;

    public String getCanonicalName() ;

    public Path getBinaryPath() ;

    public Path getExecutableBinaryPath() ;

    public String getEscapedBinaryPath() ;

    public String getVersion() ;

    public String getPrefix() ;

    /**
     * Each constant wraps one implementation and forwards every call to it, so the constant's own
     * name matters only for valueOf and ordering.
     */
    static public enum Language implements RecipeLanguage {

        bash(Bash.INSTANCE),
        idl(IDL.INSTANCE),
        matlab2018(Matlab2018a.INSTANCE),
        python2(Python2.INSTANCE),
        python3(Python3.INSTANCE),
        python3guix(Python3Guix.INSTANCE),
        python3img(Python3Img.INSTANCE),
        python3compat(Python3Compat.INSTANCE),
        python3conda(Python3Conda.INSTANCE),
        python3vip(Python3Vip.INSTANCE),
        pythonEso(PythonEso.INSTANCE),
        pythonCharis(PythonCharis.INSTANCE),
        /**
         * Declared last, so the lookup tries unknown only after every real language.
         */
        unknown(UNKNOWN) ;

        private final RecipeLanguage language ;

        Language(RecipeLanguage language) {
            this.language = language ;
        }

        @Override
        public String getCanonicalName() {
            return language.getCanonicalName() ;
        }

        @Override
        public String getName() {
            return language.getName() ;
        }

        @Override
        public Path getBinaryPath() {
            return language.getBinaryPath() ;
        }

        @Override
        public Path getExecutableBinaryPath() {
            return language.getExecutableBinaryPath() ;
        }

        @Override
        public String getEscapedBinaryPath() {
            return language.getEscapedBinaryPath() ;
        }

        @Override
        public String getVersion() {
            return language.getVersion() ;
        }

        @Override
        public String getPrefix() {
            return language.getPrefix() ;
        }

        static public RecipeLanguage getLanguageByBinaryPath(String binaryPath) {
            // Backslashes become slashes so that Windows-style strings split into the same path
            // elements as Unix ones, for example "C:\tools\bin\bash" becomes "C:/tools/bin/bash".
            String linuxBinaryPath = binaryPath.replace('\\',
                                                        '/') ;
            return getLanguageByBinaryPath(Path.of(linuxBinaryPath)) ;
        }

        /**
         * Path.endsWith compares whole name elements, not characters. For example,
         * "/usr/bin/python3" ends with "bin/python3" or "python3" but not with "on3", and
         * "/opt/mypython3" does not end with "python3".
         */
        static public RecipeLanguage getLanguageByBinaryPath(Path binaryPath) {
            RecipeLanguage found = unknown ;
            loop:
            for (RecipeLanguage l : values()) {
                Path languageBinaryPath = l.getBinaryPath() ;
                // The first match wins, so if two constants' binary paths both suffix the input,
                // the one declared earlier is returned.
                if (binaryPath.endsWith(languageBinaryPath)) {
                    found = l ;
                    break loop ;
                }
            }
            return found ;
        }

        @Override
        public String toString() {
            // Printing gives the wrapped language's name, which can differ from the constant's
            // identifier, as with matlab2018.
            return getName() ;
        }

    }

}

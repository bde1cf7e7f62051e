package fr.torsator.ipag.sphere.client.api;

import fr.torsator.ipag.sphere.common.process.language.RecipeLanguage;

import java.nio.file.Path;

/**
 * A view that edits the code of a local script file; a null language keeps the current one.
 */
public interface CodeEditable {

    void setCode(RecipeLanguage language, Path absoluteLocalScriptFilePath);
}

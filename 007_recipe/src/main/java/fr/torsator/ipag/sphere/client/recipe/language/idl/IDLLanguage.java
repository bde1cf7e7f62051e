/*
 * Supplies the language named "idl" to the monacofx code editor, serving as both the language
 * support and its own Monarch syntax highlighter. The highlighting rules are read from the idl.js
 * resource beside this class on each getRules call, and folding uses the interface default.
 */
package fr.torsator.ipag.sphere.client.recipe.language.idl;

import eu.mihosoft.monacofx.FoldingProvider;
import eu.mihosoft.monacofx.LanguageSupport;
import eu.mihosoft.monacofx.MonarchSyntaxHighlighter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDLLanguage implements LanguageSupport, MonarchSyntaxHighlighter {

  private static final Logger LOG = LoggerFactory.getLogger(IDLLanguage.class);

  private final static String NAME = "idl";

  private final static String IDL_MONARCH_FILE_NAME = "idl.js";
  
  public static LanguageSupport INSTANCE = null;
  
  /**
   * Creates the instance on the first call and returns that same instance on later calls.
   */
  public static final LanguageSupport getInstance() {
    if(INSTANCE == null) {
      INSTANCE = new IDLLanguage();
    }
    return INSTANCE;
  }

  private IDLLanguage() {

  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public FoldingProvider getFoldingProvider() {
    return LanguageSupport.super.getFoldingProvider();
  }

  @Override
  public MonarchSyntaxHighlighter getMonarchSyntaxHighlighter() {
    return this;
  }

  @Override
  public String getRules() {
    String rules = "";
    // A missing resource gives a null stream, so readAllBytes throws. That failure and any read
    // error are logged, and an empty rule string is returned.
    try (InputStream in = IDLLanguage.class.getResourceAsStream(IDL_MONARCH_FILE_NAME)) {
      rules = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (Exception ex) {
      LOG.error("unexpected error when registering idl language: {}", ex.getMessage(),  ex);
    }
    return rules;
  }

}

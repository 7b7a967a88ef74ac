// Stand-in for the IDE platform's com.intellij.lang.LanguageParserDefinitions, holding only what this project calls.
package com.intellij.lang;

/** The parser definitions, by language. */
public final class LanguageParserDefinitions extends LanguageExtension<ParserDefinition> {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  private LanguageParserDefinitions() {
    super("com.intellij.lang.parserDefinition");
  }
}

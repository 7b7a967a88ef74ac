// Stand-in for the IDE platform's com.intellij.psi.codeStyle.CustomCodeStyleSettings, holding only what this project calls.
package com.intellij.psi.codeStyle;

/** A language's own code style options, kept in a settings container. */
public abstract class CustomCodeStyleSettings {
  private final String myTagName;
  private final CodeStyleSettings myContainer;

  protected CustomCodeStyleSettings(String tagName, CodeStyleSettings container) {
    myTagName = tagName;
    myContainer = container;
  }

  public String getTagName() {
    return myTagName;
  }

  public CodeStyleSettings getContainer() {
    return myContainer;
  }
}

// Stand-in for the IDE platform's com.intellij.psi.codeStyle.CustomCodeStyleSettings, holding only what this project calls.
package com.intellij.psi.codeStyle;

/** A language's own code style options, kept in a settings container. */
public abstract class CustomCodeStyleSettings {
  private final CodeStyleSettings myContainer;

  /**
   * Drops tagName, which the platform keeps for saving.
   */
  protected CustomCodeStyleSettings(String tagName, CodeStyleSettings container) {
    myContainer = container;
  }

  public CodeStyleSettings getContainer() {
    return myContainer;
  }
}

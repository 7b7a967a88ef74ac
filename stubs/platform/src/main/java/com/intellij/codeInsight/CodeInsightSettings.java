// Stand-in for the IDE platform's com.intellij.codeInsight.CodeInsightSettings, holding only what this project calls.
package com.intellij.codeInsight;

public class CodeInsightSettings {
  private static final CodeInsightSettings ourInstance = new CodeInsightSettings();

  public int REFORMAT_ON_PASTE;

  public static CodeInsightSettings getInstance() {
    return ourInstance;
  }
}

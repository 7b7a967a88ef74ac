// Stand-in for the IDE platform's com.intellij.lang.xml.XMLLanguage, holding only what this project calls.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  private XMLLanguage() {
    super("XML");
  }
}

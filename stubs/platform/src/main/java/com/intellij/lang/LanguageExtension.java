// Stand-in for the IDE platform's com.intellij.lang.LanguageExtension, holding only what this project calls.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Extensions registered by language; a language without one gets its base language's. */
public class LanguageExtension<T> {
  private final String myName;
  private final Map<Language, T> myExtensions = new ConcurrentHashMap<>();

  public LanguageExtension(String epName) {
    myName = epName;
  }

  public String getName() {
    return myName;
  }

  public void addExplicitExtension(Language language, T extension) {
    myExtensions.put(language, extension);
  }

  public T forLanguage(Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      T extension = myExtensions.get(l);
      if (extension != null) return extension;
    }
    return null;
  }
}

// Stand-in for the IDE platform's com.intellij.psi.codeStyle.CodeStyleSettings, holding only what this project calls.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;

import java.util.HashMap;
import java.util.Map;

/** The code style of a project: common options by language and custom options by class. */
public class CodeStyleSettings {
  public int RIGHT_MARGIN = 120;

  private final Map<Language, CommonCodeStyleSettings> myCommon = new HashMap<>();
  private final Map<Class<?>, CustomCodeStyleSettings> myCustom = new HashMap<>();

  public int getDefaultRightMargin() {
    return RIGHT_MARGIN;
  }

  public CommonCodeStyleSettings getCommonSettings(Language language) {
    return myCommon.computeIfAbsent(language, l -> new CommonCodeStyleSettings());
  }

  public CommonCodeStyleSettings.IndentOptions getLanguageIndentOptions(Language language) {
    return getCommonSettings(language).getIndentOptions();
  }

  /** Made on first use through the class's constructor taking the container. */
  public <T extends CustomCodeStyleSettings> T getCustomSettings(Class<T> aClass) {
    CustomCodeStyleSettings settings = myCustom.get(aClass);
    if (settings == null) {
      try {
        settings = aClass.getConstructor(CodeStyleSettings.class).newInstance(this);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
      myCustom.put(aClass, settings);
    }
    return aClass.cast(settings);
  }
}

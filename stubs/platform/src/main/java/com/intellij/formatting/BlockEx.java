// Stand-in for the IDE platform's com.intellij.formatting.BlockEx, holding only what this project calls.
package com.intellij.formatting;

import com.intellij.lang.Language;

/** A block that names its language. */
public interface BlockEx extends Block {
  Language getLanguage();
}

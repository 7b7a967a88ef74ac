// Stand-in for the IDE platform's com.intellij.psi.formatter.common.InjectedLanguageBlockWrapper, holding only what this project calls.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.Block;
import org.jetbrains.annotations.NotNull;

/** A block of code injected into a host: it wraps the injected file's block, placed at the host's offset in the host's text. */
public abstract class InjectedLanguageBlockWrapper implements Block {
  public abstract @NotNull Block getOriginal();
}

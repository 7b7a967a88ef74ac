// Stand-in for the IDE platform's com.intellij.testFramework.LightVirtualFile, holding only what this project calls.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

/** A file kept in memory, in a language; each one is a file of its own, whatever its name. */
public class LightVirtualFile extends VirtualFile {
  private final Language myLanguage;
  private final CharSequence myContent;

  public LightVirtualFile(@NotNull String name, @NotNull Language language, @NotNull CharSequence content) {
    super(Path.of(name));
    myLanguage = language;
    myContent = content;
  }

  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  public @NotNull CharSequence getContent() {
    return myContent;
  }

  @Override
  public boolean equals(Object o) {
    return o == this;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(this);
  }
}

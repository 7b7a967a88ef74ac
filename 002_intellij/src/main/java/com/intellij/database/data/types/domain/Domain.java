package com.intellij.database.data.types.domain;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a column's values are, whatever its type is called in a family, and the language they are written in, if any. */
public final class Domain {
  private final String myName;
  private final Language myLanguage;

  public Domain(@NotNull String name, @Nullable Language language) {
    myName = name;
    myLanguage = language;
  }

  public @Nullable Language getLanguage() {
    return myLanguage;
  }

  @Override
  public String toString() {
    // No equals is defined, so domains compare by identity. The registry shares one instance per
    // domain.
    return myName;
  }
}

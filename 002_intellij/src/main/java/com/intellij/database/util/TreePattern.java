package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * Which objects of a data source's tree are meant (the introspection scope), in its stored text form:
 * clauses separated by {@code ;}, such as {@code db1:schema1,schema2}.
 */
public final class TreePattern {
  private final String myText;

  public TreePattern(@NotNull String text) {
    myText = text;
  }

  public @NotNull String getText() {
    return myText;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TreePattern p && myText.equals(p.myText);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myText);
  }

  @Override
  public String toString() {
    return myText;
  }
}

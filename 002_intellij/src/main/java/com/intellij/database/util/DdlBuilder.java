package com.intellij.database.util;

import com.intellij.database.model.DasObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the text of a statement piece by piece: keywords as given, identifiers quoted where they are not plain
 * names, symbols, plain text, spaces and parameter placeholders ({@code ?}, bound in order: by the caller, or to the
 * values given with {@link #parameter}).
 */
public class DdlBuilder {
  private final StringBuilder myText = new StringBuilder();
  private final List<Object> myParameters = new ArrayList<>();

  public @NotNull DdlBuilder keyword(@NotNull String keyword) {
    return plain(keyword);
  }

  /** The keywords, one space between each. */
  public @NotNull DdlBuilder keywords(@NotNull String... keywords) {
    // No leading or trailing space; callers add space() around.
    return plain(String.join(" ", keywords));
  }

  /** The name as it is if it is a plain name (letters, digits and _, not first a digit), else in double quotes. */
  public @NotNull DdlBuilder identifier(@NotNull String name) {
    // Character.isLetterOrDigit accepts any Unicode letter, so é stays unquoted. An empty name is
    // quoted as two quote characters.
    boolean plain = !name.isEmpty() && !Character.isDigit(name.charAt(0)) && name.chars().allMatch(c -> c == '_' || Character.isLetterOrDigit(c));
    // Inner double quotes are doubled: a"b gives "a""b".
    return plain(plain ? name : '"' + name.replace("\"", "\"\"") + '"');
  }

  /** The name of the object, written as {@link #identifier(String)} does. */
  public @NotNull DdlBuilder identifier(@Nullable DasObject object, @NotNull String name) {
    return identifier(name);
  }

  public @NotNull DdlBuilder alias(@NotNull String alias) {
    return identifier(alias);
  }

  public @NotNull DdlBuilder symbol(@NotNull String symbol) {
    return plain(symbol);
  }

  public @NotNull DdlBuilder space() {
    return plain(" ");
  }

  /**
   * Adds no value, so getParameters then holds fewer values than the text has ? marks.
   */
  public @NotNull DdlBuilder placeholder() {
    return plain("?");
  }

  /** A placeholder bound to the value. */
  public @NotNull DdlBuilder parameter(@NotNull Object value) {
    // The value is recorded as its ? is written, keeping the two in text order.
    myParameters.add(value);
    return placeholder();
  }

  /** The values of the {@link #parameter} placeholders, in order. */
  public @NotNull List<Object> getParameters() {
    // The builder's own list, not a copy.
    return myParameters;
  }

  public @NotNull DdlBuilder plain(@NotNull String text) {
    myText.append(text);
    return this;
  }

  /** The statement written so far. */
  @Override
  public String toString() {
    return myText.toString();
  }
}

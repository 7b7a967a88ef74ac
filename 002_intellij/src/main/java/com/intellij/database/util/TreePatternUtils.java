package com.intellij.database.util;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class TreePatternUtils {
  private TreePatternUtils() {
  }

  /** All clauses of the patterns, each once, in order; null when there are none. */
  public static @Nullable TreePattern union(@NotNull Iterable<TreePattern> patterns) {
    Set<String> clauses = new LinkedHashSet<>();
    for (TreePattern p : patterns) {
      // Each stored text is split back into clauses; blank ones are dropped and the rest trimmed,
      // so "a; a" and "a" give one clause.
      for (String clause : p.getText().split(";")) {
        if (!clause.isBlank()) clauses.add(clause.trim());
      }
    }
    return clauses.isEmpty() ? null : new TreePattern(clauses);
  }

  /** Reads a stored pattern text; a blank one means no pattern. */
  public static @Nullable TreePattern importPattern(@NotNull Dbms dbms, @Nullable String text) {
    return text == null || text.isBlank() ? null : new TreePattern(List.of(text.trim().split(";")));
  }

  /**
   * Reads the older schema pattern ({@code db.schema} names separated by {@code ,}, {@code *} for any) as a
   * tree pattern, one {@code db:schema} clause each.
   */
  public static @Nullable TreePattern patternFromPattern(@NotNull Dbms dbms, @Nullable String schemaPattern) {
    if (schemaPattern == null || schemaPattern.isBlank()) return null;
    Set<String> clauses = new LinkedHashSet<>();
    for (String item : schemaPattern.split(",")) {
      String s = item.trim();
      // Empty items, as from ",," or a trailing comma, are skipped.
      if (s.isEmpty()) continue;
      int dot = s.indexOf('.');
      // Only the first dot separates database from schema: "db.a.b" becomes "db:a.b", and "sch"
      // without a dot stays "sch".
      clauses.add(dot < 0 ? s : s.substring(0, dot) + ":" + s.substring(dot + 1));
    }
    return clauses.isEmpty() ? null : new TreePattern(clauses);
  }
}

package com.intellij.sql.psi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A keyword token; one type a word, so the lexer finds the holders' constants by the word. */
public class SqlKeywordTokenType extends SqlTokenType {
  /**
   * One entry per upper-cased word, so each keyword has a single type.
   */
  private static final Map<String, SqlKeywordTokenType> BY_WORD = new ConcurrentHashMap<>();

  private SqlKeywordTokenType(String word) {
    super(word);
  }

  /**
   * Case-insensitive: of("select") and of("SELECT") return the same instance, so types compare by
   * identity.
   */
  public static SqlKeywordTokenType of(String word) {
    return BY_WORD.computeIfAbsent(word.toUpperCase(Locale.ROOT), SqlKeywordTokenType::new);
  }
}

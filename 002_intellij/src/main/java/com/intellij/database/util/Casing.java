/*
 * Pairs the case rule for unquoted identifiers with the one for quoted ones; instances come from
 * create and are equal when both rules match.
 */
package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/** The case rules of plain and of quoted identifiers. */
public final class Casing {
  public final Case plain;
  public final Case quoted;

  private Casing(@NotNull Case plain, @NotNull Case quoted) {
    this.plain = plain;
    this.quoted = quoted;
  }

  public static @NotNull Casing create(@NotNull Case plain, @NotNull Case quoted) {
    return new Casing(plain, quoted);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Casing c && plain == c.plain && quoted == c.quoted;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal casings always hash alike.
    return Objects.hash(plain, quoted);
  }
}

package com.intellij.database.util;

public final class DasUtil {
  /** Identifiers kept as written, plain or quoted. */
  public static final Casing CASING_MIXED = Casing.create(Case.MIXED, Case.MIXED);

  private DasUtil() {
  }
}

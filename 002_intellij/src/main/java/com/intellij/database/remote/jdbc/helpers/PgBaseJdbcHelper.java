package com.intellij.database.remote.jdbc.helpers;

import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/** The PostgreSQL family's: which types compare with =, and which with the "same as" operator ~= (the geometric ones). */
public final class PgBaseJdbcHelper {
  private static final Set<String> NOT_COMPARABLE = Set.of("json", "xml", "line", "path");
  private static final Set<String> CUSTOM_OPERATOR = Set.of("point", "box", "polygon", "circle");

  private PgBaseJdbcHelper() {
  }

  public static boolean canCompare(@NotNull String typeName) {
    // Names are lower-cased first, so "JSON" counts like "json"; any type not listed compares.
    return !NOT_COMPARABLE.contains(StringUtil.toLowerCase(typeName));
  }

  public static boolean isCustomOperatorType(@NotNull String typeName) {
    return CUSTOM_OPERATOR.contains(StringUtil.toLowerCase(typeName));
  }
}

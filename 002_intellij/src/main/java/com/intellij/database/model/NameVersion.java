/*
 * Immutable pair of a name and a version text with value equality. Because the constructor maps
 * null to empty, UNKNOWN equals any instance built from two null or empty parts.
 */
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * A product (or driver) name with its version text; missing parts are empty.
 */
public final class NameVersion {
  public static final NameVersion UNKNOWN = new NameVersion(null, null);

  private final String myName;
  private final String myVersion;

  public NameVersion(@Nullable String name, @Nullable String version) {
    // Normalizing here keeps both getters non-null and lets equals use String.equals directly.
    myName = name == null ? "" : name;
    myVersion = version == null ? "" : version;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getVersion() {
    return myVersion;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NameVersion v && myName.equals(v.myName) && myVersion.equals(v.myVersion);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myVersion);
  }

  @Override
  public String toString() {
    // Joins the parts with one space, so UNKNOWN prints as a single space.
    return myName + " " + myVersion;
  }
}

package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.Nullable;

/** A large value as the driver hands it over. */
public abstract class LobInfo {
  /** A character large object: its text. */
  public static final class ClobInfo extends LobInfo {
    public final @Nullable String data;

    public ClobInfo(@Nullable String data) {
      this.data = data;
    }
  }
}

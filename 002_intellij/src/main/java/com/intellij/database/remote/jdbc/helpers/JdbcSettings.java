package com.intellij.database.remote.jdbc.helpers;

public final class JdbcSettings {
  private JdbcSettings() {
  }

  /** How strictly an SSL connection checks the server. */
  public enum SslMode {
    REQUIRE, VERIFY_CA, VERIFY_FULL
  }
}

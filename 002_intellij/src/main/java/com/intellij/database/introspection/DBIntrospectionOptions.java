package com.intellij.database.introspection;

public final class DBIntrospectionOptions {
  private DBIntrospectionOptions() {
  }

  /** Which routine and view sources introspection loads. */
  public enum SourceLoading {
    /**
     * From loading nothing to loading every source.
     */
    NONE, USER_SOURCES, ALL_SOURCES
  }
}

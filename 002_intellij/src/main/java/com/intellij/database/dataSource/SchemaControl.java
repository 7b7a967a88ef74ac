package com.intellij.database.dataSource;

/** Whether the IDE may switch the connection's current schema by itself (AUTOMATIC) or never does (FORBID). */
public enum SchemaControl {
  /**
   * The constant names are the stored text of the driver option, so renaming one makes stored
   * values fail to read.
   */
  AUTOMATIC, FORBID
}

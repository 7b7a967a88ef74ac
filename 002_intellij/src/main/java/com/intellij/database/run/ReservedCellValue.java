package com.intellij.database.run;

/** What a cell holds instead of a value: SQL NULL, no field at all (documents), or what the database puts there. */
public enum ReservedCellValue {
  NULL, UNSET, GENERATED, COMPUTED, DEFAULT
}

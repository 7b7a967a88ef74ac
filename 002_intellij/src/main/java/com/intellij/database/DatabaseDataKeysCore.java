package com.intellij.database;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Key;

import java.util.function.Supplier;

/**
 * What a SQL file or fragment of the database tools keeps about where its code runs.
 */
public final class DatabaseDataKeysCore {
  /** The data source the code runs on. */
  public static final Key<DbDataSource> DATA_SOURCE_KEY = Key.create("DATA_SOURCE_KEY");
  /** Where its unqualified names resolve. */
  public static final Key<SearchPath> SEARCH_PATH_KEY = Key.create("SEARCH_PATH_KEY");
  /** The model element its names are completed in, asked for when completion runs. */
  public static final Key<Supplier<BasicElement>> CONTEXT_OBJECT_SUPPLIER_KEY = Key.create("CONTEXT_OBJECT_SUPPLIER_KEY");

  /**
   * Holds only keys, and no instance is made. A Key is matched by its instance, not its name, so
   * callers must share these constants.
   */
  private DatabaseDataKeysCore() {
  }
}

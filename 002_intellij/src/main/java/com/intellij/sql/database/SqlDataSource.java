package com.intellij.sql.database;

import com.intellij.database.model.DasDataSource;

/**
 * A data source whose model is read from DDL files.
 */
public interface SqlDataSource extends DasDataSource {
}

package com.intellij.database.model;

/**
 * A data source as it is configured and stored, with its model.
 */
public interface RawDataSource extends DasDataSource {
}

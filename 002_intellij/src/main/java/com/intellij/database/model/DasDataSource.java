package com.intellij.database.model;

/**
 * A data source as the read-only model shows it.
 */
public interface DasDataSource {
}

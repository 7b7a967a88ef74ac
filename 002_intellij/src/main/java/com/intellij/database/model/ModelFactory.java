package com.intellij.database.model;

/**
 * Creates the models of a data source.
 */
public interface ModelFactory {
}

package com.intellij.database.model;

/**
 * A database object as the read-only model shows it.
 */
public interface DasObject {
}

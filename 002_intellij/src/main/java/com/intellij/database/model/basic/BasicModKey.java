package com.intellij.database.model.basic;

/**
 * A key of a table (primary or unique) that can be changed.
 */
public interface BasicModKey extends BasicModNamedElement {
}

package com.intellij.database.model.basic;

/**
 * A namespace that has siblings of its own kind in the same parent, so a scope can take all of them at once.
 */
public interface BasicMateNamespace extends BasicNamespace {
}

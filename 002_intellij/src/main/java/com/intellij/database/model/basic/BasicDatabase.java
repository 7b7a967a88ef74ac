/*
 * A database: a namespace kept among sibling namespaces of its kind.
 */
package com.intellij.database.model.basic;

public interface BasicDatabase extends BasicMateNamespace {
}

package com.intellij.sql.psi;

/** Marks a node, or a node type, whose text belongs to another language: the formatter leaves it as it is. */
public interface IsExternal {
}

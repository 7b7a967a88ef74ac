package com.intellij.database.dialects;

/** A dialect as the IDE's implementation sees it. */
public interface DatabaseDialectEx extends DatabaseDialect {
}

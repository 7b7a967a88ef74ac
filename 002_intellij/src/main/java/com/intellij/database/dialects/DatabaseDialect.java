package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.model.DasObject;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.SearchPath;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the IDE knows of one database family beyond its SQL: switching schemas, what its statements can do. */
public interface DatabaseDialect {
  /**
   * The generic dialect gives Dbms.UNKNOWN.
   */
  @NotNull Dbms getDbms();

  /**
   * The name shown to users; the generic dialect's is "Generic".
   */
  @NotNull String getDisplayName();

  /** The statement that makes the path's current object the connection's current one; null where none can. */
  @Nullable String sqlSetSearchPath(@NotNull SearchPath path);

  /** The connection's current path as the server reports it; null where it reports none. */
  @Nullable SearchPath tryToLoadSearchPath(@NotNull DatabaseConnectionCore connection);

  /**
   * False in AbstractDatabaseDialect: there a table needs at least one column.
   */
  boolean supportsEmptyTables();

  boolean supportsCommonTableExpression();

  /**
   * True in AbstractDatabaseDialect; a dialect without INSERT INTO must override it.
   */
  boolean supportsInsertInto();

  /** Whether running the statement may change the database's objects, so that the data source is read again. */
  boolean triggersIntrospection(@NotNull PsiElement source);

  /** Writes the identifier of an object qualified by the one that holds it. */
  @NotNull DdlBuilder qualifiedIdentifier(@NotNull DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier);
}

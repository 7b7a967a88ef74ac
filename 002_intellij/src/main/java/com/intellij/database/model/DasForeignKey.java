package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/** A foreign key: its columns refer to {@link #getRefColumns()} of the table {@link #getRefTableName()}. */
public interface DasForeignKey extends DasConstraint {
  /** The schema of the referenced table; empty or null for the own one. */
  @Nullable String getRefTableSchema();

  /**
   * Null when the referenced table's name is unknown.
   */
  @Nullable String getRefTableName();

  MultiRef<? extends DasTypedObject> getRefColumns();

  /**
   * Null when no rule is known; delete and update rules are held apart.
   */
  @Nullable RuleAction getDeleteRule();

  @Nullable RuleAction getUpdateRule();

  @Nullable Deferrability getDeferrability();

  /** What happens to the referring rows when the referenced one changes. */
  enum RuleAction { CASCADE, RESTRICT, SET_NULL, SET_DEFAULT, NO_ACTION }

  enum Deferrability { INITIALLY_DEFERRED, INITIALLY_IMMEDIATE, NOT_DEFERRABLE }
}

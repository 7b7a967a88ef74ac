package com.intellij.database.data.types;

import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The domains of a family's columns. */
public interface DomainRegistry {
  /** The column's domain; null for a type of no known domain. */
  @Nullable Domain getDomain(@NotNull ColumnDescriptor column);
}

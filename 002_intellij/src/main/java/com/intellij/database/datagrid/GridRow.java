package com.intellij.database.datagrid;

/** A row of a grid: a value for each column, in column order. */
public record GridRow(Object... values) {
}

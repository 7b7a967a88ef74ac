package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicElement;

/**
 * An Oracle table. A compile-only type of the Oracle model, which has no implementation here.
 */
public interface OraTable extends BasicElement {
}

package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicSchema;

/**
 * An Oracle schema. A compile-only type of the Oracle model, which has no implementation here.
 */
public interface OraSchema extends BasicSchema {
}

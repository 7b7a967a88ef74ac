package com.intellij.database.model.basic;

/**
 * The root element of a data source's model.
 */
public interface BasicRoot extends BasicElement {
}

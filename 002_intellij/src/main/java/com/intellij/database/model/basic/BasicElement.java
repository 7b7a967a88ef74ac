package com.intellij.database.model.basic;

import com.intellij.database.model.DasObject;

/**
 * An element of a database model.
 */
public interface BasicElement extends BasicNode, DasObject {
}

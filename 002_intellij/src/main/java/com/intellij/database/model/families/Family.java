package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNode;

/**
 * The elements of one kind under one parent, shown as a folder node in the database view.
 */
public interface Family<E extends BasicElement> extends BasicNode {
}

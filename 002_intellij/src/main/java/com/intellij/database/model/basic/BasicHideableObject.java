package com.intellij.database.model.basic;

import com.intellij.database.model.DasHideableObject;

/** An element that can be hidden (an invisible column). */
public interface BasicHideableObject extends BasicElement, DasHideableObject {
}

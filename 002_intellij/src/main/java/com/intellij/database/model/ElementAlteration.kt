package com.intellij.database.model

/** A change of one model element: [from] is the element as it is, [to] as it is to become. */
class ElementAlteration<T>(val from: T, val to: T)

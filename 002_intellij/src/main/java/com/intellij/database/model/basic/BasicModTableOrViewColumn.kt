package com.intellij.database.model.basic

/** A column of a table or a view that can be changed. */
interface BasicModTableOrViewColumn : BasicModTypedElement, BasicModArrangedElement

package com.intellij.database.model.basic

/** A view that can be changed. */
interface BasicModView : BasicView, BasicModSourceAware, BasicModNamedElement

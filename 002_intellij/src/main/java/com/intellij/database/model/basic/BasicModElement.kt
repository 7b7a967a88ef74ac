package com.intellij.database.model.basic

/** An element of a model that can be changed: a builder or an introspector fills it. */
interface BasicModElement : BasicHierarchicalObject

package com.intellij.database.model.basic

/** A model that the introspector fills: a tree of elements under [root]. */
class BasicModModel(val root: BasicModRoot)

package com.intellij.database.model.meta

/** A property of the model elements of type [owner], read by [getter]. */
class BasicMetaPropertyId<T>(val owner: Class<*>, val getter: (Any) -> T)

/** A property of one kind of model element, with the value a new element holds. */
class BasicMetaProperty<T>(val defaultValue: T)

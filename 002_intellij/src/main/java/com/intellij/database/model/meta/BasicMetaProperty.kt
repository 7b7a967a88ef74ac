package com.intellij.database.model.meta

/** A property [name] of the model elements of type [owner], read by [getter]. */
class BasicMetaPropertyId<T>(val name: String, val owner: Class<*>, val getter: (Any) -> T)

/** A property of one kind of model element, with the value a new element holds. */
class BasicMetaProperty<T>(val id: BasicMetaPropertyId<T>, val defaultValue: T)

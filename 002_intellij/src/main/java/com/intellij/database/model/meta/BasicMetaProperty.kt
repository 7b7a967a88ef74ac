package com.intellij.database.model.meta

import com.intellij.database.model.basic.BasicModElement
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KType
import kotlin.reflect.KVisibility
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField

/** A property that the elements of a kind store: its name, its type and the value a new element has. */
class BasicMetaProperty(private val property: KMutableProperty1<Any, Any?>, val defaultValue: Any?) {
  val name: String
    get() = property.name
  val type: KType
    get() = property.returnType

  fun get(element: Any): Any? = property.get(element)

  fun set(element: Any, value: Any?) = property.set(element, value)
}

private val metaObjects = ConcurrentHashMap<Class<*>, BasicMetaObject<*>>()

/**
 * The meta object of the elements of [element]'s class, read from a new element: its kind, the kinds its families hold
 * and its stored properties (the public read-write properties with a field of their own).
 */
fun metaObjectOf(element: BasicModElement): BasicMetaObject<*> = metaObjects.getOrPut(element.javaClass) {
  val prototype: BasicModElement = element::class.createInstance()
  val children = prototype.families.map { metaObjectOf(it.createNewOne()) }
  @Suppress("UNCHECKED_CAST")
  val properties = prototype::class.memberProperties.filterIsInstance<KMutableProperty1<Any, Any?>>()
    .filter { it.javaField != null && it.setter.visibility == KVisibility.PUBLIC }
    .sortedBy { it.name != "name" }.map { BasicMetaProperty(it, it.get(prototype)) }
  BasicMetaObject(prototype.kind, prototype.javaClass, properties, *children.toTypedArray())
}

package com.intellij.database.model.meta

import com.intellij.database.model.basic.BasicModElement
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KCallable
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KType
import kotlin.reflect.KVisibility
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField

/** A property that the elements of a kind store: its name, its type and the value a new element has. */
class BasicMetaProperty(val name: String, private val getter: KCallable<*>, private val setter: KCallable<*>, val defaultValue: Any?) {
  val type: KType
    get() = getter.returnType

  /**
   * Calls the getter reflectively; element must be of the class the getter came from.
   */
  fun get(element: Any): Any? = getter.call(element)

  fun set(element: Any, value: Any?) {
    setter.call(element, value)
  }
}

/** A stored property of the model elements of type [owner], by its name. */
class BasicMetaPropertyId<T>(val owner: Class<*>, name: String) : BasicMetaId(name)

/**
 * One meta object per element class, shared across threads.
 */
private val metaObjects = ConcurrentHashMap<Class<*>, BasicMetaObject<*>>()

/**
 * The meta object of the elements of [element]'s class, read from a new element: its kind, the kinds its families hold
 * and its stored properties (the public read-write properties with a field of their own, and getter/setter pairs).
 */
fun metaObjectOf(element: BasicModElement): BasicMetaObject<*> = metaObjects.getOrPut(element.javaClass) {
  /**
   * A fresh instance supplies families and defaults, so the class needs a constructor without
   * required arguments.
   */
  val prototype: BasicModElement = element::class.createInstance()
  /**
   * createNewOne adds a throwaway child to the prototype only. Kotlin's getOrPut on a
   * ConcurrentMap uses get and putIfAbsent, not computeIfAbsent, so this recursion into the same
   * map is allowed; two threads may build the same entry, and the first one stored wins.
   */
  val children = prototype.families.map { metaObjectOf(it.createNewOne()) }
  /**
   * Mutable properties count only with a backing field and a public setter. sortedBy puts name
   * first, since false sorts before true; the sort is stable, so the rest keep their order. Each
   * default value is read from the prototype.
   */
  @Suppress("UNCHECKED_CAST")
  val properties = prototype::class.memberProperties.filterIsInstance<KMutableProperty1<Any, Any?>>()
    .filter { it.javaField != null && it.setter.visibility == KVisibility.PUBLIC }
    .sortedBy { it.name != "name" }.map { BasicMetaProperty(it.name, it.getter, it.setter, it.get(prototype)) }
  /**
   * Set/get and set/is pairs: a setter takes the receiver plus one value, a getter only the
   * receiver, so setHidden with isHidden gives the property hidden.
   */
  val functions = prototype::class.memberFunctions
  val accessors = functions.filter { it.name.startsWith("set") && it.parameters.size == 2 }.mapNotNull { setter ->
    val name = setter.name.substring(3)
    // When several getters match, find takes the first in the function list.
    functions.find { it.parameters.size == 1 && (it.name == "get$name" || it.name == "is$name") }
      ?.let { BasicMetaProperty(name.replaceFirstChar { it.lowercase() }, it, setter, it.call(prototype)) }
  }
  /**
   * prototype.javaClass is the element's own class, the same one that keys the map.
   */
  BasicMetaObject(prototype.kind, prototype.javaClass, properties + accessors, *children.toTypedArray())
}

/*
 * Extension helpers for runtime type checks, casts that return null when the type does not match,
 * and infix tests of a value against a Java Predicate.
 */
@file:JvmName("AnyFunKt")

package com.intellij.database.util.common

import java.util.function.Predicate
import kotlin.reflect.KClass

/**
 * Uses javaObjectType so a primitive class such as Int::class matches a boxed receiver like
 * java.lang.Integer.
 */
fun Any.isInstanceOf(klass: KClass<*>): Boolean = isInstanceOf(klass.javaObjectType)

/**
 * Checks the receiver's runtime class, so instances of subclasses and implementors also match.
 */
fun Any.isInstanceOf(`class`: Class<*>): Boolean = `class`.isAssignableFrom(this::class.java)

fun <T : Any> Any.castTo(klass: KClass<out T>): T? = if (isInstanceOf(klass)) this as T else null

fun <T : Any> Any.castTo(`class`: Class<out T>): T? = if (isInstanceOf(`class`)) this as T else null

inline infix fun <T> T.meets(predicate: Predicate<T>): Boolean {
  return predicate.test(this)
}

inline infix fun <T> T.doesntMeet(predicate: Predicate<T>): Boolean {
  return !predicate.test(this)
}

inline fun <reified T : Any> javaClass(): Class<T> = T::class.java

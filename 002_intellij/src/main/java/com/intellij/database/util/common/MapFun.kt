/*
 * Merges two maps key by key, combining values present in both through a caller function; the
 * nullable and sorted overloads hand off to the core merge. It also has predicate searches over
 * keys or values, bulk and conditional removal, and a nested grouping of list-valued maps.
 */
@file:JvmName("MapFun")

package com.intellij.database.util.common

import java.util.Collections
import java.util.TreeMap
import java.util.SortedMap

/**
 * If either map is empty, the other is returned as is, not copied. Otherwise the producer must
 * give a MutableMap. For example, {a=1,b=2} and {b=3,c=4} merged with addition give {a=1,b=5,c=4}.
 */
fun <K, V, M : Map<K, V>> merge(mapA: M, mapB: M, mapCreatingMethod: () -> M, mergeValueMethod: (V, V) -> V): M =
  when {
    mapB.isEmpty() -> mapA
    mapA.isEmpty() -> mapB
    else -> mapCreatingMethod().let { map ->
      val container = (map as? MutableMap<K, V>)
                      ?: throw IllegalArgumentException("The map producer must create a mutable map instance but it has created ${map::class.java.name} that is not mutable.")
      for ((k, v1) in mapA) {
        val v2 = mapB[k]
        // A missing key, or a null value, in mapB keeps v1 unchanged.
        container[k] = if (v2 == null) v1 else mergeValueMethod(v1, v2)
      }
      for ((k, v2) in mapB) {
        if (!container.containsKey(k)) {
          container[k] = v2
        }
      }
      map
    }
  }

@JvmName("mergeNullable")
fun <K, V, M : Map<K, V>> merge(mapA: M?, mapB: M?, mapCreatingMethod: () -> M, mergeValueMethod: (V, V) -> V): M? {
  return when {
    // Gives null when both maps are null or empty, even if mapA is an empty non-null map.
    mapB.isNullOrEmpty() -> if (mapA.isNullOrEmpty()) null else mapA
    mapA.isNullOrEmpty() -> mapB
    else -> merge(mapA, mapB, mapCreatingMethod, mergeValueMethod)
  }
}

@JvmName("mergeSorted")
fun <K, V> merge(mapA: SortedMap<K, V>, mapB: SortedMap<K, V>, mergeValueMethod: (V, V) -> V): SortedMap<K, V> {
  // The result is a TreeMap with natural ordering, so any comparator of the input maps is not
  // carried over.
  return merge(mapA, mapB, ::TreeMap, mergeValueMethod)
}

@JvmName("mergeNullable")
fun <K, V> merge(mapA: SortedMap<K, V>?, mapB: SortedMap<K, V>?, mergeValueMethod: (V, V) -> V): SortedMap<K, V>? {
  return merge(mapA, mapB, ::TreeMap, mergeValueMethod)
}

fun <K> Map<K, *>.containsKeys(predicate: (K) -> Boolean): Boolean {
  for (key in keys) {
    if (predicate(key)) return true
  }
  return false
}

fun <V> Map<*, V>.containsValues(predicate: (V) -> Boolean): Boolean {
  for (value in values) {
    if (predicate(value)) return true
  }
  return false
}

inline fun <K, V> Map<K, V>?.nullize(): Map<K, V>? = if (null != this && this.isEmpty()) null else this

fun <K> MutableMap<K, *>.removeMany(keys: Iterable<K>) {
  for (k in keys) {
    remove(k)
  }
}

fun <K, V> MutableMap<K, V>.removeIf(predicate: (Map.Entry<K, V>) -> Boolean) {
  val iterator = entries.iterator()
  while (iterator.hasNext()) {
    val next = iterator.next()
    if (predicate(next)) iterator.remove()
  }
}

/**
 * Each value list is grouped with Kotlin's Iterable.groupBy. Inputs that are LinkedHashMap or
 * SortedMap get a LinkedHashMap, which keeps their key order. With zero or one entries, an
 * immutable map is returned.
 */
fun <K1, K2, V> Map<K1, List<V>>.groupBy(keySelector: (V) -> K2): Map<K1, Map<K2, List<V>>> =
  when (entries.size) {
    0 -> Collections.emptyMap()
    1 -> entries.first().run { Collections.singletonMap(key, value.groupBy(keySelector)) }
    else -> {
      val result = when (this) {
        is LinkedHashMap<*, *>, is SortedMap<*, *> -> LinkedHashMap<K1, Map<K2, List<V>>>(entries.size)
        else -> HashMap<K1, Map<K2, List<V>>>(entries.size)
      }
      for (entry in entries) {
        result[entry.key] = entry.value.groupBy(keySelector)
      }
      result
    }
  }

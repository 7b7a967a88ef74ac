/*
 * Checks the map helpers through their results: merging two maps with or without a map producer,
 * the null and empty shortcuts, refusing a producer that gives a read-only map, grouping each
 * entry's list, in-place removal, and the small type-test helpers.
 */
package com.intellij.database.util.common

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.Collections
import java.util.TreeMap

class MapFunTest {
  @Test
  fun mergeCombinesSharedKeysOnce() {
    // The shared key b is combined once by the lambda, 2 + 10 = 12, while a and c are copied as
    // they are.
    val merged = merge(mapOf("a" to 1, "b" to 2), mapOf("b" to 10, "c" to 3), ::LinkedHashMap) { x, y -> x + y }
    assertEquals(mapOf("a" to 1, "b" to 12, "c" to 3), merged)
    // With no producer the result stays sorted like the TreeMap inputs, and for z the first map's
    // value comes first, giving "13".
    val sorted = merge(TreeMap(mapOf("z" to "1")), TreeMap(mapOf("a" to "2", "z" to "3"))) { x, y -> x + y }
    assertEquals(listOf("a", "z"), sorted.keys.toList())
    assertEquals("13", sorted["z"])
  }

  @Test
  fun emptyAndNullInputs() {
    val a = mapOf("a" to 1)
    // An empty second map gives back the first map itself, so assertSame holds.
    assertSame(a, merge(a, emptyMap(), ::HashMap) { x, _ -> x })
    assertNull(merge<String, Int, Map<String, Int>>(null, emptyMap(), ::HashMap) { x, _ -> x })
    assertNull(mapOf<String, Int>().nullize())
  }

  @Test
  fun immutableMapProducerIsRefused() {
    // A producer of emptyMap() is refused up front, while an unmodifiable wrapper fails only when
    // the merge writes to it.
    assertThrows(IllegalArgumentException::class.java) { merge(mapOf("a" to 1), mapOf("b" to 2), { emptyMap() }) { x, _ -> x } }
    assertThrows(UnsupportedOperationException::class.java) {
      merge(mapOf("a" to 1), mapOf("b" to 2), { Collections.unmodifiableMap(HashMap()) }) { x, _ -> x }
    }
  }

  @Test
  fun groupByAndRemove() {
    // Each value list is grouped by first character, and the outer keys keep their insertion
    // order.
    val grouped = linkedMapOf("x" to listOf("ab", "ac", "b"), "y" to listOf("c")).groupBy { it.first() }
    assertEquals(mapOf('a' to listOf("ab", "ac"), 'b' to listOf("b")), grouped["x"])
    assertEquals(listOf("x", "y"), grouped.keys.toList())
    val m = mutableMapOf(1 to "a", 2 to "b", 3 to "c")
    m.removeIf { it.key > 2 }
    m.removeMany(listOf(1))
    assertEquals(mapOf(2 to "b"), m)
    assertTrue(m.containsValues { it == "b" })
    assertTrue("s".isInstanceOf(CharSequence::class))
    assertNull(5.castTo(String::class))
  }
}

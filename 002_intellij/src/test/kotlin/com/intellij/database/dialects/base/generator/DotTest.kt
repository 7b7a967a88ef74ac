/*
 * Checks the Dot builder's text for a nested graph: each level indents two spaces, and an inner
 * graph is written as a subgraph. Values appear exactly as given, so quotes must be part of the
 * value. nodesAttrs with no pairs writes no line.
 */
package com.intellij.database.dialects.base.generator

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DotTest {
  @Test
  fun nestedGraph() {
    val sb = StringBuilder()
    Dot(sb).graph("g") {
      graphAttrs("rankdir" to "LR")
      nodesAttrs()
      node("a", "label" to "\"A\"", "shape" to "box")
      graph("cluster_1") {
        edge("a", "b")
        edges("a", listOf("b", "c"), "style" to "dashed")
      }
    }
    assertEquals("""
      digraph g {
        graph[rankdir=LR];
        a [label="A", shape=box];
        subgraph cluster_1 {
          a -> b;
          a -> {b, c} [style=dashed];
        }
      }
    """.trimIndent() + "\n", sb.toString())
  }
}

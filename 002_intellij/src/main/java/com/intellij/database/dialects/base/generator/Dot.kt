/*
 * Builds DOT text by appending to one shared StringBuilder. graph opens a digraph at depth 0 or a
 * subgraph when deeper, and raises depth while its content lambda runs, so statements written
 * inside are indented one level further. Each statement writer indents, writes its id or edge,
 * adds an optional bracketed attribute list, and ends with ";\n". Attribute pairs whose value is
 * null are dropped.
 */
package com.intellij.database.dialects.base.generator

/**
 * Writes Graphviz DOT text into res. depth is the current nesting depth and sets the indentation of
 * each line.
 */
internal class Dot(val res:StringBuilder) {
  var depth = 0
  fun node(id:String, vararg attrs:Pair<String, String>) {
    indent(res, depth).append(id)
    attributes(attrs)
    res.append(";\n")
  }

  fun edge(s:String, t:String, vararg attrs: Pair<String, String>) {
    indent(res, depth).append("$s -> $t")
    attributes(attrs)
    res.append(";\n")
  }

  fun edges(s:String, t:Iterable<String>, vararg attrs: Pair<String, String>) {
    // Writes a one-to-many edge; joinToString separates with ", ", so targets b and c give "a ->
    // {b, c}".
    indent(res, depth).append("$s -> {${t.joinToString()}}")
    attributes(attrs)
    res.append(";\n")
  }

  fun graphAttrs(vararg attrs: Pair<String, String>) = freeAttributes("graph", attrs)
  fun nodesAttrs(vararg attrs: Pair<String, String>) = freeAttributes("node", attrs)
  fun edgesAttrs(vararg attrs: Pair<String, String>) = freeAttributes("edge", attrs)

  private fun freeAttributes(s:String, attrs:Array<out Pair<String?, String?>>) {
    if(attrs.isEmpty()) return
    indent(res, depth).append(s)
    val idx = attrs.indexOfFirst { it != null }
    if(idx != -1) {
      res.append("[")
      attributesInner(attrs, wrap = { it() })
      res.append("];\n")
    }
  }

  private fun attributes(attrs:Array<out Pair<String?, String?>>) {
    // When every entry is null the brackets are skipped, so the statement ends straight in ";".
    if(attrs.none { it != null }) return
    res.append(" [")
    attributesInner(attrs, wrap = { it() })
    res.append("]")
  }

  // Writes the non-null attributes as a comma-separated "key=value" list, skipping entries without a value
  private inline fun attributesInner(attrs:Array<out Pair<String?, String?>>, wrap:(() -> Unit) -> Unit) {
    var idx = attrs.indexOfFirst { it != null }
    if(idx == -1) return
    wrap {
      // start marks where the list begins, so a comma goes only before the second and later
      // written pairs. For example, (color, red), (label, null), (shape, box) gives "color=red,
      // shape=box".
      val start = res.length
      while (idx < attrs.size) {
        attrs[idx]?.let {
          if (it.second != null) {
            if (start != res.length) res.append(", ")
            res.append(it.first).append("=").append(it.second)
          }
        }
        idx++
      }
    }
  }

  fun graph(id: String, content:Dot.() -> Unit = {}) {
    indent(res, depth).append("${if(depth == 0) "digraph" else "subgraph"} $id {\n")
    depth++
    content()
    // depth is restored after the content runs, so statements written after a nested subgraph
    // return to the outer indentation.
    depth--
    indent(res, depth).append("}\n")
  }
}

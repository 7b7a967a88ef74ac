package com.intellij.database.dialects.base.generator

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.util.ObjectPaths

/**
 * One statement of a script, written word by word (`+"alter view" + name(n) + "rename to" + name(m)`) and by
 * terms that append themselves ([source], [properties]).
 */
class Coding(private val context: ScriptingContext) {
  private val sb = StringBuilder()

  operator fun String.unaryPlus(): Coding = word(this)

  operator fun plus(word: String): Coding = word(word)

  /** An identifier, quoted where the dialect needs it. */
  fun name(name: String): String = context.naming.quoteIdentifier(name)

  /** An element's name, after its schema's unless that is the current namespace. */
  fun qName(e: BasicElement): String {
    val schema = e.parent
    val current = context.currentNamespace
    // Unqualified for an element with no parent, a root parent, or a parent at the current
    // namespace's object path. Otherwise each part is quoted: schema.name.
    return if (schema == null || schema.kind == ObjectKind.ROOT || current != null && ObjectPaths.of(current) == ObjectPaths.of(schema)) name(e.name)
    else name(schema.name) + "." + name(e.name)
  }

  /** Definitions in parentheses, one a line unless [compact]. */
  fun definitions(items: List<String>, compact: Boolean) {
    // compact gives (a, b). Otherwise each item has its own line, indented two spaces, and the
    // closing parenthesis stands alone.
    word(if (compact) items.joinToString(", ", "(", ")") else items.joinToString(",\n  ", "(\n  ", "\n)"))
  }

  /** A query or a body, from the next line on; none writes nothing. */
  fun source(text: CompositeText?) {
    // A line break, not a space, so the text starts on a line of its own.
    if (text != null) sb.append('\n').append(text.text)
  }

  /** `keyword ('key'='value', ...)`. */
  fun properties(properties: Map<String, String>, keyword: String) {
    // Keys and values both become literals: ('a'='1', 'b'='2').
    word(keyword).word(properties.entries.joinToString(", ", "(", ")") { literal(it.key) + "=" + literal(it.value) })
  }

  private fun word(word: String): Coding {
    if (sb.isNotEmpty()) sb.append(' ')
    sb.append(word)
    return this
  }

  /** A string literal. */
  fun literal(value: String) = "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'"

  override fun toString() = sb.toString()
}

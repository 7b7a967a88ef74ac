/*
 * Models a text assembled from typed fragments with offsets. contentRange and content both locate
 * the first unbroken run of content-kind fragments, one as an offset range and the other as a
 * sub-text built by subFragments.
 */
package com.intellij.database.model.properties

import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange

interface CompositeText {
  val fragments: List<Fragment>

  val text: CharSequence

  val length: Int
    get() = text.length

  val contentRange: TextRange?
    get() {
      val begin = fragments.indexOfFirst { it.kind.content }
      // There is no content when no fragment has a content kind, or when the run opens with
      // COMPACT_DEFINITION.
      if (begin == -1 || fragments[begin].kind == Kind.COMPACT_DEFINITION) return null

      var end = begin
      while (end < fragments.size && fragments[end].kind.content) end++
      return TextRange.create(fragments[begin].begin, fragments[end - 1].end)
    }

  val content: CompositeText?
    get() {
      val begin = fragments.indexOfFirst { it.kind.content }
      if (begin == -1 || fragments[begin].kind == Kind.COMPACT_DEFINITION) return null

      var end = begin
      while (end < fragments.size && fragments[end].kind.content) end++
      return subFragments(begin, end)
    }

  fun subFragments(s: Int, e: Int): CompositeText

  enum class Kind(val code: Char, val content: Boolean = false) {
    PLAIN_TEXT('_'),
    FIXED_TEXT('F'),
    ORIGINAL_TEXT('O', content = true),
    DECOMPILED_TEXT('D', content = true),
    SPECIFICATION_TEXT('S'), COMMENT('C'),
    COMPACT_DEFINITION('Q', content = true),
    SQL_DELIMITER(';');

    companion object {
      @JvmStatic
      fun of(code: Char) = values().find { it.code == code.uppercaseChar() }
    }
  }

  interface Fragment : Segment {
    val kind: Kind
    val begin: Int
    val end: Int
    val text: CharSequence
    val error: String?
    override fun getStartOffset() = begin
    override fun getEndOffset() = end

    val length: Int get() = end - begin
  }
}

/*
 * Tests PersistentMarkup, which splits a text into kinded fragments from a builder's ranges and
 * fills the gaps with plain text. It exposes the range and text of the main content. markup()
 * builds the fixture: a comment, an empty fixed-text range, the view definition and its delimiter.
 */
package com.intellij.database.dataSource.srcStorage

import com.intellij.database.model.properties.CompositeText.Kind
import com.intellij.database.script.SimpleCompositeText
import com.intellij.openapi.util.TextRange
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class PersistentMarkupTest {
  private val text = "-- c\ncreate view v as select 1;"

  private fun markup() = PersistentMarkup.Builder().apply {
    // Arguments are start and end offsets into text; the uncovered gap from 4 to 5, the newline,
    // becomes a PLAIN_TEXT fragment.
    add(Kind.COMMENT, 0, 4, null)
    add(Kind.FIXED_TEXT, 5, 5, null)                  // empty: dropped
    // The last argument is the fragment's error, read back from fragments[2].
    add(Kind.ORIGINAL_TEXT, 5, 30, "bad")
    add(Kind.SQL_DELIMITER, 30, 31, null)
  }.build(text)

  @Test
  fun builtFromFragmentsAndReadBack() {
    val pm = markup()
    assertEquals(listOf(Kind.COMMENT, Kind.PLAIN_TEXT, Kind.ORIGINAL_TEXT, Kind.SQL_DELIMITER), pm.fragments.map { it.kind })
    assertEquals(listOf("-- c", "\n", "create view v as select 1", ";"), pm.fragments.map { it.text.toString() })
    assertEquals("bad", pm.fragments[2].error)
    assertEquals(TextRange(5, 30), pm.contentRange)
    assertEquals("create view v as select 1", pm.content!!.text.toString())

    val copy = PersistentMarkup.asPersistent(SimpleCompositeText(pm, 0, 4))
    assertEquals(pm.fragments.map { it.kind to it.text.toString() }, copy.fragments.map { it.kind to it.text.toString() })
    val md = pm.getExpectedMetaData(null, 2, 3)
    assertEquals(DbSrcUtilsCore.hashCode(StringBuilder(text)), md.textHash)
    // Each kind is stored as one character: C for the comment, _ for plain text, O for original
    // text and ; for the delimiter.
    assertArrayEquals(charArrayOf('C', '_', 'O', ';'), md.kinds)
  }

  @Test
  fun plainTextMergesAndCompactDefinitionHasNoContent() {
    val pm = PersistentMarkup.Builder().apply {
      // This overload takes only an end offset, each fragment starting where the previous one
      // ended; adjacent plain text merges, so 0–2 and 2–4 become one fragment "abcd".
      add(Kind.PLAIN_TEXT, 2, null)
      add(Kind.PLAIN_TEXT, 4, null)
      add(Kind.COMPACT_DEFINITION, 6, null)
    }.build("abcdef")
    assertEquals(2, pm.fragments.size)
    assertEquals("abcd", pm.fragments[0].text.toString())
    assertNull(pm.contentRange)
    assertNull(pm.content)
    // The unknown kind code '?' reads back as PLAIN_TEXT.
    assertEquals(Kind.PLAIN_TEXT, PersistentMarkup("ab", intArrayOf(2), charArrayOf('?'), null).fragments[0].kind)
  }
}

/*
 * Checks that PgAmOp serialises to six '|'-separated fields and parses back to an equal value.
 * This includes a signature that itself contains '|', Long.MIN_VALUE ids and a null sort family.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model.properties

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class PgAmOpTest {
  @Test
  fun textRoundTrip() {
    val op = PgAmOp(10, 3, 96, "=(integer,integer)", 1976, "integer_ops")
    assertEquals("10|3|96|=(integer,integer)|1976|integer_ops", op.serialize())
    assertEquals(op, PgAmOp(op.serialize()))
  }

  @Test
  fun separatorsMissingIdsAndNullFamily() {
    val op = PgAmOp(Long.MIN_VALUE, 1, 7, "||(text,100%)", Long.MIN_VALUE, null)
    val text = op.serialize()
    // Six parts even though the signature holds "||", so the separators inside it cannot be
    // written out raw.
    assertEquals(6, text.split('|').size)
    val back = PgAmOp(text)
    assertEquals(op, back)
    assertEquals(Long.MIN_VALUE, back.id)
    assertNull(back.sortFamily)
    assertSame("||(text,100%)", back.opSig)
  }
}

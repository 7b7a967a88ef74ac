package com.intellij.database.model

import java.math.BigInteger

/** The numbers of a sequence: bounds, the next value and the step; null where not set. */
data class SequenceIdentity(val min: BigInteger?, val next: BigInteger?, val inc: BigInteger?, val max: BigInteger?) {
  companion object {
    /**
     * Lets Java call SequenceIdentity.of(...) without going through Companion.
     */
    @JvmStatic
    fun of(min: BigInteger?, next: BigInteger?, inc: BigInteger?, max: BigInteger?) = SequenceIdentity(min, next, inc, max)
  }
}

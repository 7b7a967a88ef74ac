/*
 * A read-only sequence; sequenceIdentity is never null, though its numbers may be.
 */
package com.intellij.database.model.basic

import com.intellij.database.model.SequenceIdentity
import java.math.BigInteger

/** A sequence. */
interface BasicSequence : BasicElement {
  val startValue: BigInteger?
  val sequenceIdentity: SequenceIdentity
  val cacheSize: Long
  val isCycled: Boolean
}

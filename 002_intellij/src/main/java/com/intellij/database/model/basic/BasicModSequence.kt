/*
 * Makes a sequence's numbers writable for builders and introspectors, and gives the cacheSize
 * property an id for meta lookup.
 */
package com.intellij.database.model.basic

import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.meta.BasicMetaPropertyId
import java.math.BigInteger

/** A sequence that can be changed. */
interface BasicModSequence : BasicSequence, BasicModNamedElement {
  override var startValue: BigInteger?
  override var sequenceIdentity: SequenceIdentity
  override var cacheSize: Long
  override var isCycled: Boolean

  companion object {
    /**
     * Owned by BasicSequence, so getObjectProperty finds it on any sequence class storing
     * cacheSize.
     */
    @JvmField
    val CACHE_SIZE = BasicMetaPropertyId<Long>(BasicSequence::class.java, "cacheSize")
  }
}

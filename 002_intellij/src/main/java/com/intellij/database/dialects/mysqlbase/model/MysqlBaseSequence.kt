/*
 * Models a schema's sequence: its start value, identity settings, cache size and whether it
 * cycles, each with a default for a new element.
 */
package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicModSequence
import java.math.BigInteger

/** A sequence (MariaDB); the server caches 1000 values unless told otherwise. */
open class MysqlBaseSequence : BasicModElementImpl(ObjectKind.SEQUENCE), BasicModSequence {
  override var startValue: BigInteger? = null
  /**
   * All four parts start as null.
   */
  override var sequenceIdentity: SequenceIdentity = SequenceIdentity(null, null, null, null)
  override var cacheSize: Long = 1000
  override var isCycled: Boolean = false
}

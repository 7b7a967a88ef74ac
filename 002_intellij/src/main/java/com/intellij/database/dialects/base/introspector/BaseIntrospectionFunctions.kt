package com.intellij.database.dialects.base.introspector

import java.math.BigInteger

/**
 * Zero counts as ascending, since its signum() is 0.
 */
object BaseIntrospectionFunctions {
  /** A sequence counts up unless its increment is negative; no increment means 1. */
  @JvmStatic
  fun isAscSequenceIncrement(increment: BigInteger?): Boolean = increment == null || increment.signum() >= 0
}

/*
 * Holds one access-method operator entry (id, strategy number, operator id and signature, sort
 * family id and name). It converts the entry to and from a pipe-separated string and compares
 * entries by all six fields.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model.properties

import com.intellij.database.util.DbUtil
import com.intellij.util.text.nullize

class PgAmOp(val id: Long, val strategy: Int, val opId: Long, opSig: String, val sortFamilyId: Long, sortFamily: String?) {
  val opSig: String = DbUtil.intern(opSig)
  val sortFamily: String? = DbUtil.intern2(sortFamily)

  constructor(serialized: String) : this(serialized.split('|'))

  /**
   * Fields are read by position after splitting on every '|'. Empty or absent ids become
   * Long.MIN_VALUE, an absent strategy becomes 0, an absent signature becomes empty, and an empty
   * or absent sort family becomes null. A present strategy that is not an integer, even an empty
   * one, makes toInt throw.
   */
  private constructor(split: List<String>) : this(
    split.getOrNull(0)?.nullize()?.toLong() ?: Long.MIN_VALUE,
    split.getOrNull(1)?.toInt() ?: 0,
    split.getOrNull(2)?.nullize()?.toLong() ?: Long.MIN_VALUE,
    split.getOrElse(3) { "" }.unescapeAm(),
    split.getOrNull(4)?.nullize()?.toLong() ?: Long.MIN_VALUE,
    split.getOrNull(5)?.nullize()?.unescapeAm()
  )

  /**
   * Writes the same six positions that the private constructor reads, with a null sortFamily
   * written as an empty field before escaping.
   */
  fun serialize() = "${id.nullizeId()}|$strategy|${opId.nullizeId()}|${opSig.escapeAm()}|${sortFamilyId.nullizeId()}|${(sortFamily ?: "").escapeAm()}"

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PgAmOp) return false

    if (id != other.id) return false
    if (strategy != other.strategy) return false
    if (opId != other.opId) return false
    if (sortFamilyId != other.sortFamilyId) return false
    if (opSig != other.opSig) return false
    if (sortFamily != other.sortFamily) return false

    return true
  }

  /**
   * Combines the same six fields that equals compares, so equal entries hash alike.
   */
  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + strategy
    result = 31 * result + opId.hashCode()
    result = 31 * result + sortFamilyId.hashCode()
    result = 31 * result + opSig.hashCode()
    result = 31 * result + (sortFamily?.hashCode() ?: 0)
    return result
  }
}

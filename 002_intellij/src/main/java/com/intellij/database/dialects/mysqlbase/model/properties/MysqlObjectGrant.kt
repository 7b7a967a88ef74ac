package com.intellij.database.dialects.mysqlbase.model.properties

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.properties.Grants
import java.util.BitSet

/**
 * A privilege [permission] on the object [name] of [kind] ("" with ROOT for the server), granted to [grantee]@[host];
 * [subs] holds the positions of the columns a column privilege covers.
 */
data class MysqlObjectGrant(
  val name: String,
  val kind: ObjectKind,
  val subs: BitSet?,
  val grantee: String,
  val host: String,
  val permission: String,
  val state: Grants.State,
) {
  /** Whether the privilege covers some columns only. */
  val isSub: Boolean
    get() = subs != null
}

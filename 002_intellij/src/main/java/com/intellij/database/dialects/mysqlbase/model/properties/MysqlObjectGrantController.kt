package com.intellij.database.dialects.mysqlbase.model.properties

import com.intellij.database.model.properties.Grants
import java.util.BitSet

/** Derives grants from grants. */
object MysqlObjectGrantController {
  /** [grant] with another permission, column set and state. */
  @JvmStatic
  fun withPermission(grant: MysqlObjectGrant, permission: String, subs: BitSet?, state: Grants.State) =
    grant.copy(permission = permission, subs = subs?.clone() as BitSet?, state = state)
}

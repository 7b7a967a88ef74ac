package com.intellij.database.dialects.mysqlbase

import com.intellij.database.Dbms
import com.intellij.database.util.Version

object MysqlBaseUtils {
  /**
   * The MySQL version whose features a server of [dbms] at [version] has, for the checks written against MySQL:
   * MariaDB has roles from 10.0.5 (as MySQL 8) and check constraints from 10.2.1 (as MySQL 8.0.16); its 5.x
   * versions match MySQL's. Other families are taken at their own version.
   */
  @JvmStatic
  fun getMysqlMatchingVersion(dbms: Dbms, version: Version?): Version {
    // A missing version is taken as zero.
    val v = version ?: Version.ZERO
    if (dbms != Dbms.MARIADB) return v
    // Highest threshold first, since the first match wins. Examples: MariaDB 10.3 gives 8.0.16,
    // 10.1 gives 8.0, 10.0.4 gives 5.6, and 5.5 stays 5.5.
    return when {
      v.isOrGreater(10, 2, 1) -> Version(8, 0, 16)
      v.isOrGreater(10, 0, 5) -> Version(8, 0)
      v.isOrGreater(10) -> Version(5, 6)
      else -> v
    }
  }
}

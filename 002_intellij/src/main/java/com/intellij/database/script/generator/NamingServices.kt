package com.intellij.database.script.generator

import com.intellij.database.Dbms

/** The naming service of each database family. */
object NamingServices {
  /**
   * Backticks for the MySQL and Hive families; every other family gets double quotes.
   */
  @JvmStatic
  fun getNamingService(dbms: Dbms) = NamingService(if (dbms.isMysql || dbms.isHive) '`' else '"')
}

package com.intellij.database.dialects.mysqlbase

import com.intellij.database.dataSource.DbOptionProvider

/**
 * Whether routine, trigger and event sources are read one object at a time through SHOW CREATE (true, the default),
 * which works around servers that leave the bodies out of information_schema, or all at once from it (false).
 */
class MysqlRoutineRetrievalOption : DbOptionProvider<Boolean>("mysql.routine.retrieval.per.object") {
  /**
   * True only for "true" in any case; any other text gives false.
   */
  override fun fromText(text: String) = text.toBoolean()
}

package com.intellij.database.dialects.mysqlbase.generator

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.ElementProducer
import com.intellij.database.dialects.mysqlbase.generator.producers.*
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseView
import com.intellij.database.model.ElementAlteration

/**
 * The producer that makes [to] of [from] in the MySQL family's SQL: a creation when there is no [from], else an
 * alteration. A schema and the server are only the parents of what changes: they make none.
 */
fun mysqlBaseProducer(context: ScriptingContext, from: Any?, to: Any?): ElementProducer? = when {
  // A pair of schemas or of servers gives no producer and no statement.
  from is MysqlBaseSchema && to is MysqlBaseSchema || from is MysqlBaseRoot && to is MysqlBaseRoot -> null
  // A creation needs from to be null; a pair with no to matches no branch and throws.
  from == null && to is MysqlBaseTable -> MysqlBaseCreateTable(context, to)
  from == null && to is MysqlBaseView -> MysqlBaseCreateView(context, to)
  from == null && to is MysqlBaseTableColumn -> MysqlBaseCreateColumn(context, to)
  // An alteration needs both sides to be of the same class.
  from is MysqlBaseTable && to is MysqlBaseTable -> MysqlBaseAlterTable(context, ElementAlteration(from, to))
  from is MysqlBaseView && to is MysqlBaseView -> MysqlBaseAlterView(context, ElementAlteration(from, to))
  from is MysqlBaseTableColumn && to is MysqlBaseTableColumn -> MysqlBaseAlterColumn(context, ElementAlteration(from, to))
  else -> throw IllegalStateException("${context.dbms.displayName} scripts cannot make ${to ?: "nothing"} of ${from ?: "nothing"}")
}

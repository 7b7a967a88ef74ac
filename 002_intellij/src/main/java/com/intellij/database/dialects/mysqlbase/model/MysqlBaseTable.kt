/*
 * Models a MySQL-family table: storage engine, default collation, table options and partitioning
 * text, plus seven child families for columns, keys, foreign keys, indices, checks, triggers and
 * partitions. The column family narrows the base class's abstract one to table columns. Each
 * partition element holds its own subpartition family.
 */
package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.NameValue
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModTable
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.properties.references.BasicReference

/** A table. */
open class MysqlBaseTable : MysqlBaseLikeTable(ObjectKind.TABLE), BasicModTable {
  var engine: String? = null
  /** The default collation of its columns. */
  var collationRef: BasicReference? = null
  /** The table options (row_format=DYNAMIC...). */
  var options: List<NameValue> = emptyList()
  /**
   * The partitioning method and expression are kept as plain text on the table, while the
   * partitions themselves are child elements in partitions.
   */
  var partitionMethod: String? = null
  var subpartitionMethod: String? = null
  var partitionExpression: String? = null
  var subpartitionExpression: String? = null

  override val columns: ModNamingFamily<MysqlBaseTableColumn> = family(ObjectKind.COLUMN) { MysqlBaseTableColumn() }
  val indices: ModNamingFamily<MysqlBaseIndex> = family(ObjectKind.INDEX) { MysqlBaseIndex() }
  override val keys: ModNamingFamily<MysqlBaseKey> = family(ObjectKind.KEY) { MysqlBaseKey() }
  val foreignKeys: ModNamingFamily<MysqlBaseForeignKey> = family(ObjectKind.FOREIGN_KEY) { MysqlBaseForeignKey() }
  val checks: ModNamingFamily<MysqlBaseCheck> = family(ObjectKind.CHECK) { MysqlBaseCheck() }
  val triggers: ModNamingFamily<MysqlBaseTrigger> = family(ObjectKind.TRIGGER) { MysqlBaseTrigger() }
  val partitions: ModNamingFamily<MysqlBasePartition> = family(ObjectKind.PARTITION) { MysqlBasePartition() }

  /**
   * This order differs from the declarations: keys and foreign keys come before indices.
   */
  override val families get() = listOf(columns, keys, foreignKeys, indices, checks, triggers, partitions)
}

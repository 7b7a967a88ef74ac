/*
 * Checks MysqlBaseGridHelper's decisions on small in-memory grids. grid builds a CoreGridImpl with
 * the given number of empty rows and columns c0, c1 and so on, one for each type name. It uses a
 * document hookup unless one is passed in, and is editable unless told otherwise.
 */
package com.intellij.database.dialects.base

import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.CoreGridImpl
import com.intellij.database.datagrid.DatabaseGridDataHookUp
import com.intellij.database.datagrid.DocumentDataHookUp
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataHookUp
import com.intellij.database.datagrid.GridModel
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.dialects.mysqlbase.MysqlBaseGridHelper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.sql.Types

class BaseGridHelperTest {
  private val helper = MysqlBaseGridHelper(Dbms.MYSQL)

  private fun grid(hookup: GridDataHookUp<GridRow, GridColumn> = DocumentDataHookUp(), rows: Int = 1, editable: Boolean = true, vararg types: String) =
    CoreGridImpl(GridModel(types.mapIndexed { i, t -> GridColumn("c$i", Types.OTHER, t) }, List(rows) { GridRow() }), hookup, editable)

  @Test
  fun `cells of json and xml columns are edited in their languages`() {
    // Type names match regardless of case: json and JSONB give JSON, xmltype gives XML and varchar
    // gives no language. Index 4 lies past the four columns and also yields null.
    val grid = grid(types = arrayOf("json", "JSONB", "xmltype", "varchar"))
    val model = grid.getDataModel(com.intellij.database.run.ui.DataAccessType.DATA_WITH_MUTATIONS)
    assertTrue(helper.isSortingApplicable)
    assertFalse(helper.isMixedTypeColumns(grid))
    assertEquals(listOf("JSON", "JSON", "XML", null, null),
                 (0..4).map { helper.getCellLanguage(grid, ModelIndex.forRow(model, 0), ModelIndex.forColumn(model, it))?.id })
  }

  @Test
  fun `an editable grid changes columns, a document one only with rows`() {
    assertTrue(helper.canMutateColumns(grid(types = arrayOf("int"))))
    // Under a document hookup, changing columns needs an editable grid with at least one row; a
    // database hookup allows it even with zero rows.
    assertFalse(helper.canMutateColumns(grid(rows = 0, types = arrayOf("int"))))
    assertFalse(helper.canMutateColumns(grid(editable = false, types = arrayOf("int"))))
    assertTrue(helper.canMutateColumns(grid(DatabaseGridDataHookUp(LocalDataSource()), rows = 0, types = arrayOf("int"))))
  }
}

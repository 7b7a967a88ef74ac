/*
 * Supplies default grid behaviour for a database dialect. Sorting is allowed, columns are never
 * treated as mixed-type, filter text goes straight to the grid, and no code fragment is created
 * for a cell. A cell's language comes from the column's domain in the dialect's registry, and
 * falls back to the column's type name. Whether columns may be changed depends on whether the grid
 * is editable and ready, on what kind of mutator it has, and on its hookup.
 */
package com.intellij.database.dialects.base

import com.intellij.database.Dbms
import com.intellij.database.data.types.BaseDomainRegistry
import com.intellij.database.datagrid.CoreGrid
import com.intellij.database.datagrid.CoreGridHelper
import com.intellij.database.datagrid.DocumentDataHookUp
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridMutator
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.run.ui.DataAccessType
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiCodeFragment

abstract class BaseGridHelper(protected val dbms: Dbms) : CoreGridHelper {

  override fun isSortingApplicable(): Boolean {
    return true
  }

  override fun setFilterText(grid: CoreGrid<GridRow, GridColumn>, text: String, caretPosition: Int) {
    grid.setFilterText(text, caretPosition)
  }

  override fun isMixedTypeColumns(grid: CoreGrid<GridRow, GridColumn>): Boolean {
    return false
  }

  override fun getCellLanguage(grid: CoreGrid<GridRow, GridColumn>,
                               row: ModelIndex<GridRow>,
                               column: ModelIndex<GridColumn>): Language? {
    // Reads the column from the model that includes pending edits, so a column added or changed
    // but not yet saved still resolves. A missing column or a missing registry yields null.
    val c = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).getColumn(column) ?: return null
    val registry = BaseDomainRegistry.get(dbms, null) ?: return null
    val domain = registry.getDomain(c)
    // A domain that gives no language still falls back to the type name, so both branches can end
    // in the same type-name lookup.
    return if (domain != null) {
      getCellLanguage(domain) ?: getLanguageByTypeName(c.typeName)
    }
    else {
      getLanguageByTypeName(c.typeName)
    }
  }

  override fun canMutateColumns(grid: CoreGrid<GridRow, GridColumn>): Boolean {
    // A grid that is read-only or not yet ready, or whose mutator cannot change columns, rules out
    // column edits before the hookup kind is checked.
    if (!grid.isEditable || !grid.isReady || grid.dataHookup.mutator !is GridMutator.ColumnsMutator) return false
    // A document-backed grid may change columns only when it has at least one row; other hookups
    // whose mutator supports columns always may.
    if (grid.dataHookup is DocumentDataHookUp) {
      return grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).rowCount != 0
    }
    return true
  }

  override fun createCellCodeFragment(text: String,
                                      project: Project,
                                      grid: CoreGrid<GridRow, GridColumn>,
                                      row: ModelIndex<GridRow>,
                                      column: ModelIndex<GridColumn>): PsiCodeFragment? {
    // Returning null here means no code fragment is offered for cell editing by default.
    return null
  }
}

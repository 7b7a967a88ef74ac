package com.intellij.database.datagrid;

import com.intellij.database.data.types.domain.Domain;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiCodeFragment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A family's part in its data grids: sorting and filtering, the language cells are edited in, column changes. */
public interface CoreGridHelper {
  boolean isSortingApplicable();

  void setFilterText(@NotNull CoreGrid<GridRow, GridColumn> grid, @NotNull String text, int caretPosition);

  /** Whether a column's cells may hold values of different types. */
  boolean isMixedTypeColumns(@NotNull CoreGrid<GridRow, GridColumn> grid);

  @Nullable Language getCellLanguage(@NotNull CoreGrid<GridRow, GridColumn> grid, @NotNull ModelIndex<GridRow> row, @NotNull ModelIndex<GridColumn> column);

  /**
   * Whether this grid's columns may be added or removed.
   */
  boolean canMutateColumns(@NotNull CoreGrid<GridRow, GridColumn> grid);

  @Nullable PsiCodeFragment createCellCodeFragment(@NotNull String text, @NotNull Project project, @NotNull CoreGrid<GridRow, GridColumn> grid,
                                                   @NotNull ModelIndex<GridRow> row, @NotNull ModelIndex<GridColumn> column);

  /** The language the domain's values are written in, if any. */
  default @Nullable Language getCellLanguage(@NotNull Domain domain) {
    // The domain alone decides; this default does not look at the grid or the cell.
    return domain.getLanguage();
  }

  /** The language named like the type (a json column's JSON), if any. */
  default @Nullable Language getLanguageByTypeName(@NotNull String typeName) {
    // Upper-cased because the id must match exactly: json finds JSON. Null when no language has
    // that id.
    return Language.findLanguageByID(StringUtil.toUpperCase(typeName));
  }
}

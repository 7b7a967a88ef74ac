// `./run grid-helper`: plays a data editor's grid asking the MySQL family's grid helper about its columns and rows.
package host;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.CoreGridHelper;
import com.intellij.database.datagrid.CoreGridImpl;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.datagrid.DocumentDataHookUp;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.dialects.mysqlbase.MysqlBaseGridHelper;
import com.intellij.lang.Language;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

final class GridHelperJob {
  static void run(String[] args) {
    boolean document = false, readOnly = false;
    int rowCount = 1, at = 0;
    for (; at < args.length && args[at].startsWith("--"); at++) {
      switch (args[at]) {
        case "--document" -> document = true;
        case "--read-only" -> readOnly = true;
        case "--rows" -> rowCount = Integer.parseInt(args[++at]);
        default -> throw new IllegalArgumentException("unknown option " + args[at]);
      }
    }
    if (at == args.length) {
      System.err.println("usage: ./run grid-helper [--document] [--read-only] [--rows N] TYPE...");
      System.exit(2);
    }
    List<GridColumn> columns = new ArrayList<>();
    for (int i = at; i < args.length; i++) columns.add(new GridColumn("c" + (columns.size() + 1), Types.OTHER, args[i]));
    List<GridRow> rows = new ArrayList<>();
    for (int i = 0; i < rowCount; i++) rows.add(new GridRow(new Object[columns.size()]));
    GridModel<GridRow, GridColumn> model = new GridModel<>(columns, rows);
    CoreGridImpl grid = new CoreGridImpl(model, document ? new DocumentDataHookUp() : new DatabaseGridDataHookUp(new LocalDataSource()), !readOnly);
    CoreGridHelper helper = new MysqlBaseGridHelper(Dbms.MYSQL);
    System.out.println((document ? "document" : "table") + " grid, " + rows.size() + " rows" + (readOnly ? ", read-only" : ""));
    System.out.println("sorting: " + helper.isSortingApplicable() + ", mixed type columns: " + helper.isMixedTypeColumns(grid));
    for (int i = 0; i < columns.size(); i++) {
      Language language = helper.getCellLanguage(grid, ModelIndex.forRow(model, 0), ModelIndex.forColumn(model, i));
      System.out.println(columns.get(i).getName() + " " + columns.get(i).getTypeName() + ": " + (language == null ? "plain text" : language.getID()));
    }
    System.out.println("can change columns: " + helper.canMutateColumns(grid));
  }
}

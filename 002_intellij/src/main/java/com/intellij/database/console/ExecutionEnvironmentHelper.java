package com.intellij.database.console;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/** What running statements needs to know of a family. */
public class ExecutionEnvironmentHelper {
  /**
   * The kind of the object a SHOW CREATE TABLE result describes: the label of its first column names it (Table, View);
   * null for no such result.
   */
  public @Nullable ObjectKind getTableKind(@NotNull ResultSet result) throws SQLException {
    // Moves the cursor one row. Only the label of column 1 is read, lower-cased with ROOT so the
    // default locale cannot change the name.
    return result.next() ? ObjectKind.byName(result.getMetaData().getColumnLabel(1).toLowerCase(Locale.ROOT)) : null;
  }

  /** The helper of each family: the MySQL family's; the other families have none. */
  public static final class EP {
    private static final ExecutionEnvironmentHelper MYSQL = new ExecutionEnvironmentHelper();

    private EP() {
    }

    public static @Nullable ExecutionEnvironmentHelper forDbms(@NotNull Dbms dbms) {
      // One shared instance serves MySQL and every family derived from it (MariaDB, Aurora MySQL,
      // SingleStore).
      return dbms.isMysql() ? MYSQL : null;
    }
  }
}

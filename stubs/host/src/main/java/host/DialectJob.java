// `./run dialect`: plays the IDE's use of the database dialect of a data source's family, connected to the data source.
package host;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.SqlDialects;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.impl.SqlParserKt;

import java.sql.SQLException;
import java.util.Locale;

final class DialectJob {
  static void run(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: ./run dialect DBMS SCHEMA [NAME] [STATEMENT]");
      System.exit(2);
    }
    Dbms dbms = Dbms.byName(args[0].toUpperCase(Locale.ROOT));
    if (dbms == null) throw new IllegalArgumentException("unknown DBMS " + args[0] + ", one of " + Dbms.allValues());
    String schema = args[1];
    LocalDataSource dataSource = new LocalDataSource();
    dataSource.setUrl("jdbc:" + dbms.getName().toLowerCase(Locale.ROOT) + "://localhost/" + schema);
    DatabaseDialect dialect = DbImplUtilCore.guessDatabaseDialect(dataSource);
    if (dialect == null) {
      System.out.println("no dialect for " + dbms.getDisplayName());
      return;
    }
    System.out.println("dialect: " + dialect.getDisplayName() + " (" + dialect.getDbms() + ")");
    ObjectPath path = ObjectPath.create(schema, ObjectKind.SCHEMA);
    System.out.println("switch to schema " + schema + ": " + dialect.sqlSetSearchPath(SearchPath.of(path)));
    try {
      DatabaseConnection connection = DatabaseConnectionManager.getInstance().connect(dataSource, null);
      try {
        System.out.println("search path of " + dataSource.getUrl() + ": " + dialect.tryToLoadSearchPath(connection));
      }
      finally {
        connection.close();
      }
    }
    catch (SQLException e) {
      System.out.println("no connection to " + dataSource.getUrl() + ": " + e.getMessage());
    }
    if (args.length > 2) {
      DasObject qualifier = new DasObject() {
        @Override public String getName() { return schema; }
        @Override public ObjectKind getKind() { return ObjectKind.SCHEMA; }
        @Override public DasObject getDasParent() { return null; }
      };
      System.out.println(args[2] + " qualified by " + schema + ": " + dialect.qualifiedIdentifier(new DdlBuilder(), args[2], null, qualifier));
    }
    System.out.println("empty tables: " + dialect.supportsEmptyTables() + ", common table expressions: " + dialect.supportsCommonTableExpression() +
                       ", INSERT INTO: " + dialect.supportsInsertInto());
    if (args.length > 3) {
      // The lambda stands for the Project here; in the IntelliJ Platform, Project has many
      // abstract methods and is not a functional interface.
      PsiElement file = SqlParserKt.parseSqlFile("console.sql", args[3], SqlDialects.getDialect(dbms), () -> "host");
      for (PsiElement statement : file.getChildren()) {
        if (statement instanceof SqlStatement) System.out.println("triggers introspection: " + dialect.triggersIntrospection(statement) + "  " + statement.getText());
      }
    }
  }
}

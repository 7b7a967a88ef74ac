// `./run explain`: plays the Explain Plan actions of a MySQL console: what the plan provider offers for a server version,
// then a plan built from a file of MySQL's tree-format output, or from plain EXPLAIN run on MariaDB.
package host;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.dialects.mysql.plan.MysqlExplainPlanProvider;
import com.intellij.database.dialects.mysqlbase.plan.MysqlBaseExplainPlanProvider;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ExplainJob {
  static void run(String[] args) throws Exception {
    boolean tabular = args.length > 1 && args[1].equals("--tabular");
    int at = tabular ? 2 : 1;
    if (args.length <= at) {
      System.err.println("usage: ./run explain VERSION [--tabular] QUERY [PLAN_FILE]");
      System.exit(2);
    }
    Version version = Version.parse(args[0]);
    String query = args[at];
    LocalDataSource dataSource = new LocalDataSource();
    ExplainPlanProvider provider = new MysqlExplainPlanProvider(Dbms.MYSQL);
    System.out.println("MySQL " + version + (tabular ? ", tabular" : "") + ": plan " + provider.isSupported(version, tabular) +
                       ", raw " + provider.isRawSupported(version, tabular));
    AbstractPlanModelBuilder<?, ?> builder = provider.createBuilder(version, tabular);
    System.out.println("builder: " + (builder == null ? "none" : builder.getClass().getSimpleName()));
    System.out.println("raw statement: " + explainStatement(provider, dataSource, tabular, query));
    if (args.length > at + 1) {
      if (builder == null) return;
      System.out.print(builder.build(List.of(Map.of("EXPLAIN", Files.readString(Path.of(args[at + 1]))))));
      return;
    }
    String url = System.getenv("DBIDE_MARIADB_URL");
    if (url == null) {
      System.out.println("(set DBIDE_MARIADB_URL to run the query's plain EXPLAIN on MariaDB, or give a PLAN_FILE)");
      return;
    }
    try (Connection connection = DriverManager.getConnection(url, env("DBIDE_MARIADB_USER", "intro"), env("DBIDE_MARIADB_PASSWORD", "intro"))) {
      Version server = Version.parse(connection.getMetaData().getDatabaseProductVersion());
      ExplainPlanProvider family = new MysqlBaseExplainPlanProvider(Dbms.MARIADB);
      String sql = explainStatement(family, dataSource, false, query);
      System.out.println("MariaDB " + server + ": " + sql);
      List<Map<String, Object>> rows = new ArrayList<>();
      try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
          Map<String, Object> row = new LinkedHashMap<>();
          for (int i = 1; i <= md.getColumnCount(); i++) row.put(md.getColumnLabel(i), rs.getObject(i));
          rows.add(row);
        }
      }
      System.out.print(family.createBuilder(server, false).build(rows));
    }
  }

  private static String explainStatement(ExplainPlanProvider provider, LocalDataSource dataSource, boolean tabular, String query) {
    ExplainPlanProvider.RawExplainTask task = provider.createRawExplainTask(dataSource, tabular);
    return task == null ? null : task.sqlExplainPlan(new DdlBuilder(), query).toString();
  }

  private static String env(String name, String otherwise) {
    String value = System.getenv(name);
    return value != null ? value : otherwise;
  }
}

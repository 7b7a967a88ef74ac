// `./run introspect`: plays the IDE's refresh of a MySQL or MariaDB data source and prints the model it reads; with
// `--save FILE.xml` it also stores the data source with its model in a data sources file.
package host;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceSerialization;
import com.intellij.database.dataSource.srcStorage.DbSrcModelStorageService;
import com.intellij.database.dialects.mysqlbase.introspector.MysqlBaseIntrospector;
import com.intellij.database.dialects.mysqlbase.model.*;
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlObjectGrant;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.database.introspection.DBIntrospector;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.thoughtworks.xstream.io.xml.JDomWriter;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.FileWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class IntrospectJob {
  static void run(String[] args) throws Exception {
    String saveTo = args.length > 1 && args[args.length - 2].equals("--save") ? args[args.length - 1] : null;
    if (saveTo != null) args = Arrays.copyOf(args, args.length - 2);
    LocalDataSource dataSource = new LocalDataSource();
    if (args.length > 0 && args[0].startsWith("--load-sources=")) {
      dataSource.setSourceLoading(DBIntrospectionOptions.SourceLoading.valueOf(args[0].substring(15).toUpperCase()));
      args = Arrays.copyOfRange(args, 1, args.length);
    }
    boolean ddl = args.length > 0 && args[0].equals("--ddl");
    int at = ddl ? 1 : 0;
    if (args.length < at + (ddl ? 5 : 3)) {
      System.err.println("usage: ./run introspect [--load-sources=none|user_sources|all_sources] JDBC_URL USER PASSWORD [SCHEMA] [--save FILE.xml]\n" +
                         "       ./run introspect --ddl JDBC_URL USER PASSWORD SCHEMA OBJECT");
      System.exit(2);
    }
    String schema = args.length > at + 3 ? args[at + 3] : null;
    dataSource.setUniqueId(UUID.randomUUID().toString());
    dataSource.setUrl(args[at]);
    dataSource.setUsername(args[at + 1]);
    if (schema != null) dataSource.setIntrospectionScope(new TreePattern(List.of(schema)));
    try (Connection connection = DriverManager.getConnection(args[at], args[at + 1], args[at + 2])) {
      DatabaseMetaData metaData = connection.getMetaData();
      Dbms dbms = metaData.getDatabaseProductName().contains("MariaDB") ? Dbms.MARIADB : Dbms.MYSQL;
      dataSource.setName(args[at + 1] + "@" + dbms.getDisplayName() + (schema == null ? "" : "/" + schema));
      dataSource.getInfo().setDbms(dbms);
      DBIntrospector.Factory factory = new MysqlBaseIntrospector.Factory(dbms);
      Version version = Version.parse(metaData.getDatabaseProductVersion());
      if (!factory.isSupported(version)) throw new IllegalStateException(dbms.getDisplayName() + " " + version + " is not supported");
      ProjectImpl project = new ProjectImpl("introspect", ".");
      DBIntrospector introspector = factory.createIntrospector(dbms, project, DbSrcModelStorageService.getInstance().createFactory(project, dataSource.getUniqueId()));
      BasicModModel model = introspector.init(null, dataSource, new TreePattern(schema == null ? List.of() : List.of(schema)));
      introspector.introspect(connection);
      dataSource.setModel(model);
      MysqlBaseRoot root = (MysqlBaseRoot)model.getRoot();
      if (ddl) {
        printDdl(introspector, connection, root, schema, args[at + 4]);
      }
      else {
        print(root, "");
        for (Exception e : introspector.getErrors()) System.err.println("error: " + e.getMessage());
      }
    }
    if (saveTo != null) save(dataSource, saveTo);
  }

  /** Writes the data source, its model included, as the one data source of a project's data sources file. */
  private static void save(LocalDataSource dataSource, String file) throws Exception {
    Element component = new Element("component").setAttribute("name", "DataSourceManagerImpl").setAttribute("format", "xml");
    LocalDataSourceSerialization.serialize(null, dataSource, new JDomWriter(component), LocalDataSourceSerialization.SaveMode.ALL);
    try (Writer out = new FileWriter(file)) {
      new XMLOutputter(Format.getPrettyFormat()).output(new Document(new Element("project").setAttribute("version", "4").addContent(component)), out);
    }
    System.out.println("saved '" + dataSource.getName() + "' with its model to " + file);
  }

  private static void printDdl(DBIntrospector introspector, Connection connection, MysqlBaseRoot root, String schemaName, String name) {
    MysqlBaseSchema schema = root.getSchemas().get(schemaName);
    if (schema == null) throw new IllegalArgumentException("No schema " + schemaName);
    BasicModElement element = name.equals(schemaName) ? schema : null;
    for (ModFamily<? extends BasicModElement> family : schema.getFamilies()) {
      for (BasicModElement e : family) if (element == null && e.getName().equals(name)) element = e;
    }
    for (MysqlBaseTable table : schema.getTables()) {
      for (MysqlBaseTrigger trigger : table.getTriggers()) if (element == null && trigger.getName().equals(name)) element = trigger;
    }
    if (element == null) throw new IllegalArgumentException("No object " + name + " in " + schemaName);
    Map<BasicElement, String[]> ddl = introspector.retrieveNativeDefinitions(connection, element.getKind(), List.of(element));
    String[] text = ddl.get(element);
    System.out.println(text == null ? "(no definition for " + element + ")" : text[0]);
  }

  /** One line an element, then its families; the server's collations are only counted. */
  static void print(BasicModElement e, String indent) {
    System.out.println(indent + describe(e));
    if (e instanceof BasicModSourceAware s && s.getSourceText() != null) {
      System.out.println(indent + "  source: " + s.getSourceText().getText().toString().replace("\n", "\n" + indent + "          "));
    }
    for (ModFamily<? extends BasicModElement> family : e.getFamilies()) {
      if (e instanceof MysqlBaseRoot && family == ((MysqlBaseRoot)e).getCollations()) {
        int n = 0;
        for (Object ignored : family) n++;
        System.out.println(indent + "  " + n + " collations");
        continue;
      }
      for (BasicModElement child : family) print(child, indent + "  ");
    }
    if (e instanceof MysqlBaseRoot) printGrants(((MysqlBaseRoot)e).getGrants(), indent + "  ");
    if (e instanceof MysqlBaseSchema) printGrants(((MysqlBaseSchema)e).getGrants(), indent + "  ");
  }

  /** One line for each grantee and object: the privileges granted. */
  private static void printGrants(Iterable<MysqlObjectGrant> grants, String indent) {
    Map<String, List<String>> lines = new LinkedHashMap<>();
    for (MysqlObjectGrant g : grants) {
      String on = g.getKind() == ObjectKind.ROOT ? "server" : g.getKind() + " " + g.getName() + (g.isSub() ? " columns " + g.getSubs() : "");
      lines.computeIfAbsent("grants on " + on + " to " + g.getGrantee() + "@" + g.getHost() + ":", k -> new ArrayList<>()).add(g.getPermission());
    }
    lines.forEach((k, v) -> System.out.println(indent + k + " " + String.join(", ", v)));
  }

  private static String describe(BasicModElement e) {
    StringBuilder sb = new StringBuilder(e.getKind().toString()).append(' ').append(e.getName());
    if (e instanceof MysqlBaseRoot r) {
      sb.append(r.getServerVersion()).append(" engine ").append(r.getDefaultEngine());
    }
    else if (e instanceof MysqlBaseSchema s) {
      add(sb, "collation", s.getCollationRef() == null ? null : s.getCollationRef().getName());
    }
    else if (e instanceof MysqlBaseUser u) {
      sb.append('@').append(u.getHost() == null ? "" : u.getHost());
      if (!u.getCanLogin()) sb.append(" (role)");
      u.getRoleGrants().forEach(g -> sb.append(" granted ").append(g.getName()).append(g.getWithAdmin() ? " with admin" : ""));
    }
    else if (e instanceof MysqlBaseTable t) {
      add(sb, "engine", t.getEngine());
      add(sb, "collation", t.getCollationRef() == null ? null : t.getCollationRef().getName());
      add(sb, "options", t.getOptions().isEmpty() ? null : t.getOptions());
      add(sb, "comment", t.getComment());
      add(sb, "partitioned by", t.getPartitionMethod());
    }
    else if (e instanceof MysqlBaseView v) {
      add(sb, "comment", v.getComment());
      add(sb, "definer", v.getDefiner());
    }
    else if (e instanceof MysqlBaseLikeColumn c) {
      sb.append(' ').append(c.getDasType());
      if (c.getNotNull()) sb.append(" not null");
      if (c instanceof MysqlBaseTableColumn tc) {
        add(sb, tc.isComputed() ? "as" : "default", tc.getDefaultExpression());
        add(sb, "on update", tc.getOnUpdate());
        add(sb, "auto_increment", tc.getAutoIncrement());
        add(sb, "collation", tc.getCollationRef() == null ? null : tc.getCollationRef().getName());
        if (tc.isHidden()) sb.append(" invisible");
      }
      add(sb, "comment", c.getComment());
    }
    else if (e instanceof MysqlBaseKey k) {
      sb.append(k.getPrimary() ? " primary " : " unique ").append(k.getColNames());
    }
    else if (e instanceof MysqlBaseForeignKey fk) {
      sb.append(' ').append(fk.getColNames()).append(" references ")
        .append(fk.getRefSchema() == null ? "" : fk.getRefSchema().getName() + ".").append(fk.getRefTableRef() == null ? null : fk.getRefTableRef().getName())
        .append(fk.getRefColNames());
      add(sb, "on update", fk.getOnUpdate());
      add(sb, "on delete", fk.getOnDelete());
    }
    else if (e instanceof MysqlBaseIndex i) {
      sb.append(i.isUnique() ? " unique " : " ").append(i.getColNames());
      add(sb, "prefixes", i.getPrefixLengths().isEmpty() ? null : i.getPrefixLengths());
      add(sb, "desc", i.getReverseColNames().isEmpty() ? null : i.getReverseColNames());
      add(sb, "type", i.getType());
      add(sb, "where", i.getCondition());
    }
    else if (e instanceof MysqlBaseCheck c) {
      add(sb, "check", c.getPredicate());
    }
    else if (e instanceof MysqlBaseTrigger t) {
      sb.append(' ').append(t.getTurn()).append(' ').append(t.getEvents());
      add(sb, "definer", t.getDefiner());
    }
    else if (e instanceof MysqlBaseRoutine r) {
      sb.append(' ').append(r.getRoutineKind());
      add(sb, "definer", r.getDefiner());
      sb.append(' ').append(r.getSqlAccess()).append(r.isDeterministic() ? " deterministic" : "");
    }
    else if (e instanceof MysqlBaseArgument a) {
      if (a.getPosition() == 0) sb.append("(result)");
      if (a.getPosition() != 0) add(sb, "", a.getArgumentDirection());
      sb.append(' ').append(a.getDasType());
    }
    else if (e instanceof MysqlBaseEvent ev) {
      sb.append(' ').append(ev.getStatus());
      add(sb, "definer", ev.getDefiner());
      add(sb, "every", ev.getInterval());
      add(sb, ev.getInterval() == null ? "at" : "starts", ev.getStarts());
      add(sb, "ends", ev.getEnds());
      if (ev.isPreserve()) sb.append(" preserve");
    }
    else if (e instanceof MysqlBaseSequence q) {
      sb.append(' ').append(q.getSequenceIdentity()).append(" cache ").append(q.getCacheSize()).append(q.isCycled() ? " cycle" : "");
    }
    return sb.toString();
  }

  private static void add(StringBuilder sb, String label, Object value) {
    if (value != null) sb.append(label.isEmpty() ? " " : " " + label + " ").append(value);
  }
}

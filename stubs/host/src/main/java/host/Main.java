// The host example: plays the IDE's part for `./run JOB ARGS...`. Each job creates the project's class the IDE would call,
// hands it the user's input and prints the result.
package host;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Main {
  interface Job {
    void run(String[] args) throws Exception;
  }

  private static final Map<String, String> USAGES = new LinkedHashMap<>();
  private static final Map<String, Job> JOBS = new LinkedHashMap<>();

  private static void job(String name, String usage, Job job) {
    USAGES.put(name, usage);
    JOBS.put(name, job);
  }

  static {
    // one line a job, in the order of the issues
    job("stream", "TEXT [SKIP]  reads the text as bytes from SKIP, then again from the mark, and collects them", text.stream.StreamJob::run);
    job("date", "YEAR MONTH DAY [ZONE]  midnight of that day", BasicsJob::date);
    job("merge", "K=V,... K=V,...  merges two maps", BasicsJob::merge);
    job("dot", "A->B...  the DOT text of a graph with those edges", BasicsJob::dot);
    job("pg-amop", "ID STRATEGY OP_ID OP_SIG FAMILY_ID [FAMILY] | SERIALIZED  an operator entry serialized and read back", BasicsJob::pgAmOp);
    job("markup", "TEXT KIND:FROM:TO...  the stored markup of a text in typed fragments", BasicsJob::markup);
    job("ide", "TASK ARGS...  the IDE customization (003_ide); ./run ide lists its tasks", IdeJob::run);
    job("diagram", "[IMAGE.png]  a small graph: edge context, node configuration, fade and curved-edge animations frame by frame, a rotated port painted into IMAGE.png (else a temp file)", app.diagram.DiagramJob::run);
    job("data-sources", "[--copy] FILE.xml [MODE]  each data source read and written back in MODE (default all), or copied through settings", DataSourcesJob::run);
    job("connect-desktop-actions", "enabled|disabled|toolkit [URL]  the driver command line and the desktop-actions interceptor in that mode", ConnectDesktopActionsJob::run);
    job("extension-scripts", "FOLDER [SCRIPT [OBJECT...]]  lists the run-extension-script menu for the scripts in FOLDER and runs one on the objects", ExtensionScriptsJob::run);
    job("parallel-stacks", "  this JVM's live threads merged into one stack tree, printed and shown in the view", ParallelStacksJob::run);
    job("xml-duplicates", "[OPTION=VALUE...] FILE.xml...  groups of duplicate XML fragments, as line ranges", XmlDuplicatesJob::run);
    job("schema-tree", "NAME [--all] [SCHEMA...]  the schema selection tree of a data source with those schemas, the first checked", SchemaTreeJob::run);
    job("introspect", "[--load-sources=none|user_sources|all_sources] [--ddl] JDBC_URL USER PASSWORD [SCHEMA] [OBJECT] [--save FILE.xml]  reads a MySQL/MariaDB server into the model and prints it, with the sources it parsed (--ddl: an object's native DDL; --save: the data source with its model into a data sources file)", IntrospectJob::run);
    job("format", "[--indent-only] FILE.sql [DIALECT]  the file reformatted (or with its indents adjusted only)", SqlFormatterJob::format);
    job("indent", "FILE.sql OFFSET [DIALECT]  the indent of the new line when Enter is pressed at the offset", SqlFormatterJob::indent);
    job("indent-options", "FILE.sql [DIALECT]  prints the indent options in force for a SQL file", SqlFormatterJob::indentOptions);
    job("alter-view", "OLD_NAME NEW_NAME [source=SQL] [comment=TEXT] [KEY=VALUE...]  the Hive script that alters a bare view OLD_NAME into NEW_NAME with those settings", AlterViewJob::run);
    job("dialect", "DBMS SCHEMA [NAME] [STATEMENT]  the family's database dialect: switching to SCHEMA, the search path a connection reports, NAME qualified, its flags", DialectJob::run);
    job("explain", "VERSION [--tabular] QUERY [PLAN_FILE]  the MySQL plan provider for that version; the plan of a tree-format file, else of plain EXPLAIN on MariaDB", ExplainJob::run);
    job("grid-helper", "[--document] [--read-only] [--rows N] TYPE...  a grid with columns of those types asks the MySQL grid helper about them", GridHelperJob::run);
    job("db-util", "JDBC_URL USER PASSWORD SCHEMA TABLE [FILE...]  DbImplUtil on a MySQL/MariaDB data source: its dialect and search path switching, a table's kind, the columns and WHERE condition that identify its rows, its columns' special values, value hash codes; which FILEs are scripts", DbUtilJob::run);
    job("modify-object", "JDBC_URL USER PASSWORD SCHEMA OBJECT [EDIT...] [--apply]  the Modify dialog on a table or view: the edits (name=, comment=, column=NAME:TYPE[:DEFAULT], source=) typed in, the ALTER preview printed; --apply runs it and prints the refresh", ObjectDialogJob::modify);
    job("create-object", "JDBC_URL USER PASSWORD SCHEMA table|view NAME [EDIT...] [--apply]  the Create dialog: the edits typed in, the CREATE preview printed; --apply runs it and prints the refresh", ObjectDialogJob::create);
    job("ddl", "FILE.sql [DIALECT]  the objects a DDL script defines, built into a model and printed (DIALECT: MYSQL, MARIADB...)", DdlJob::run);
  }

  public static void main(String[] args) throws Exception {
    Job job = args.length == 0 ? null : JOBS.get(args[0]);
    if (job == null) {
      System.out.println("usage: ./run JOB ARGS...\njobs:");
      USAGES.forEach((name, usage) -> System.out.println("  " + name + " " + usage));
      System.exit(args.length == 0 ? 0 : 2);
    }
    String[] rest = new String[args.length - 1];
    System.arraycopy(args, 1, rest, 0, rest.length);
    job.run(rest);
  }
}

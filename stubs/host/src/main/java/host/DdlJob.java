// `./run ddl`: plays the IDE's model of a DDL file: each definition the parser finds becomes a model object that the
// DBMS's object builder fills, ALTER and COMMENT ON go to the builder too, then every object is finished.
package host;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.mysqlbase.MysqlBaseObjectBuilder;
import com.intellij.database.dialects.mysqlbase.model.*;
import com.intellij.database.model.*;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.util.SqlDialects;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlGrantStatement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.impl.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class DdlJob {
  /**
   * In the IntelliJ Platform, Project is an interface with many abstract methods and cannot be
   * written as a lambda; the stub leaves one abstract method, which gives the name.
   */
  private static final Project PROJECT = () -> "host";

  static void run(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: ./run ddl FILE.sql [DIALECT]");
      System.exit(2);
    }
    Path path = Path.of(args[0]);
    Dbms dbms = args.length > 1 ? Dbms.byName(args[1].toUpperCase()) : Dbms.MYSQL;
    if (dbms == null) throw new IllegalArgumentException("No DBMS " + args[1]);
    SqlFileImpl file = SqlParserKt.parseSqlFile(path.getFileName().toString(), Files.readString(path), SqlDialects.getDialect(dbms), PROJECT);
    for (PsiErrorElement error : SyntaxTraverser.psiTraverser(file).filter(PsiErrorElement.class)) {
      System.err.println("syntax error at " + error.getTextRange().getStartOffset() + ": " + error.getErrorDescription());
    }
    MysqlBaseRoot root = new MysqlBaseRoot();
    String schemaName = path.getFileName().toString().replaceFirst("\\.sql$", "");
    new DdlJob(root, schemaName, SqlObjectBuilder.EP.forDbms(dbms)).load(file);
    IntrospectJob.print(root, "");
  }

  private final MysqlBaseRoot root;
  private final String defaultSchema;
  private final SqlObjectBuilder builder;
  /** The model object of each definition built, for the builder to resolve what ALTER and COMMENT ON name. */
  private final Map<DasObject, BasicModElement> built = new IdentityHashMap<>();

  private final class Context extends SqlObjectBuilder.Context implements SqlObjectBuilder.ContextWithSource, SqlObjectBuilder.ResolvingContext {
    @Override
    public BasicModElement resolve(DasObject obj) {
      return built.get(obj);
    }
  }

  private final Context context = new Context();

  DdlJob(MysqlBaseRoot root, String defaultSchema, SqlObjectBuilder builder) {
    this.root = root;
    this.defaultSchema = defaultSchema;
    this.builder = builder;
  }

  /** Builds the file's objects into the model, then finishes each. */
  void load(SqlFileImpl file) {
    for (PsiElement e = file.getFirstChild(); e != null; e = e.getNextSibling()) {
      if (e instanceof SqlCreateStatementImpl || e instanceof SqlCreateIndexStatementImpl) define((PsiObject)e);
      else if (e instanceof SqlAlterTableStatementImpl alter) alter(alter);
      else if (e instanceof SqlAlterStatement) builder.build((SqlElement)e, context);
      else if (e instanceof SqlGrantStatement grant && builder instanceof MysqlBaseObjectBuilder mysql) grant(mysql, grant);
    }
    built.values().forEach(builder::finalize);
  }

  private void define(PsiObject def) {
    MysqlBaseSchema schema = schema(def);
    if (def instanceof SqlCreateTableStatementImpl) tableChildren(build(schema.getTables(), def), def);
    else if (def instanceof SqlCreateViewStatementImpl view) {
      MysqlBaseView v = build(schema.getViews(), view);
      for (DasObject column : view.getDasChildren(ObjectKind.COLUMN)) build(v.getColumns(), column);
    }
    else if (def instanceof SqlCreateProcedureStatementImpl routine) {
      MysqlBaseRoutine r = build(schema.getRoutines(), routine);
      if (r.getRoutineKind() == DasRoutine.Kind.FUNCTION && routine.getReturnType() != null) {
        r.createOrGetReturnArgument().setDasType(routine.getReturnType().getDasType());
      }
      for (DasObject argument : routine.getArguments()) build(r.getArguments(), argument);
    }
    else if (def instanceof SqlCreateTriggerStatementImpl trigger) {
      MysqlBaseTable table = table(schema, trigger.getTableReference());
      if (table != null) build(table.getTriggers(), trigger);
    }
    else if (def instanceof SqlCreateSequenceStatementImpl) build(schema.getSequences(), def);
    else if (def instanceof SqlCreateIndexStatementImpl index) {
      MysqlBaseTable table = table(schema, index.getTableReference());
      if (table != null) build(table.getIndices(), index);
    }
    else if (def.getKind() == ObjectKind.SCHEDULED_EVENT) build(schema.getEvents(), def);
  }

  /** The definitions in a CREATE TABLE, or added by an ALTER TABLE. */
  private void tableChildren(MysqlBaseTable table, PsiElement container) {
    for (PsiObject def : SyntaxTraverser.psiTraverser(container).filter(PsiObject.class)) {
      if (def == container) continue;
      ObjectKind kind = def.getKind();
      if (kind == ObjectKind.COLUMN) build(table.getColumns(), def);
      else if (kind == ObjectKind.KEY) build(table.getKeys(), def);
      else if (kind == ObjectKind.INDEX) build(table.getIndices(), def);
      else if (kind == ObjectKind.FOREIGN_KEY) build(table.getForeignKeys(), def);
      else if (kind == ObjectKind.CHECK) build(table.getChecks(), def);
    }
  }

  private void alter(SqlAlterTableStatementImpl alter) {
    if (built.get(refDefinition(alter.getAlterTargetReference())) instanceof MysqlBaseTable table) tableChildren(table, alter);
    builder.build(alter, context);
  }

  /** A new object of the family, filled by the builder from its definition. */
  private <T extends BasicModNamedElement> T build(ModNamingFamily<T> family, DasObject def) {
    T obj = family.createNewOne();
    builder.build(obj, def, context);
    built.put(def, obj);
    return obj;
  }

  private void grant(MysqlBaseObjectBuilder mysql, SqlGrantStatement grant) {
    mysql.buildGrants((schema, g) -> {
      if (schema != null) { MysqlBaseSchema s = root.getSchemas().createOrGet(schema); s.setGrants(with(s.getGrants(), g)); }
      else root.setGrants(with(root.getGrants(), g));
      return kotlin.Unit.INSTANCE;
    }, (user, host, g) -> {
      MysqlBaseUser u = root.getUsers().createOrGet(user == null ? "" : user);
      u.setHost(host);
      List<com.intellij.database.dialects.mysqlbase.model.properties.MysqlRoleGrant> grants = new ArrayList<>(u.getRoleGrants());
      grants.add(g);
      u.setRoleGrants(grants);
      return kotlin.Unit.INSTANCE;
    }, grant);
  }

  private static <T> Grants<T> with(Grants<T> grants, T grant) {
    List<T> list = new ArrayList<>();
    grants.forEach(list::add);
    list.add(grant);
    return grants.with(list);
  }

  private MysqlBaseSchema schema(PsiObject def) {
    SqlReferenceExpression name = PsiTreeUtil.getChildOfType(def, SqlReferenceExpression.class);
    SqlReferenceExpression qualifier = name == null ? null : (SqlReferenceExpression)name.getQualifierExpression();
    return root.getSchemas().createOrGet(qualifier == null ? defaultSchema : qualifier.getName());
  }

  private static DasObject refDefinition(SqlReferenceExpression ref) {
    return ref == null ? null : ref.resolveSymbol();
  }

  private MysqlBaseTable table(MysqlBaseSchema schema, SqlReferenceExpression ref) {
    BasicModElement obj = built.get(refDefinition(ref));
    return obj instanceof MysqlBaseTable t ? t : ref == null ? null : schema.getTables().get(ref.getName());
  }
}

package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlResultSetExpression;
import com.intellij.sql.psi.impl.SqlParserKt;
import com.intellij.util.containers.JBIterable;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbSqlUtilCore {
  private DbSqlUtilCore() {
  }

  /** Whether the object's name was written quoted: in its definition's text, or as the model element keeps it. */
  public static boolean isQuoted(@NotNull DasObject object) {
    // A model element keeps the flag; PSI is read from its children; anything else counts as
    // unquoted.
    if (object instanceof BasicModNamedElement e) return e.getNameQuoted();
    if (!(object instanceof PsiElement psi)) return false;
    // The first reference or name child decides. A name whose text differs from the name it gives
    // was quoted, since quotes add characters.
    for (PsiElement c = psi.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof SqlReferenceExpression ref) return !ref.isPlainIdentifier();
      if (c instanceof SqlNameElement n) return !c.getText().equals(n.getName());
    }
    // No such child: unquoted.
    return false;
  }

  /** The query of the text, parsed in the dialect; null where the text holds none. */
  public static @Nullable SqlResultSetExpression parseSqlQueryResultSetExpression(@NotNull Project project, @NotNull SqlLanguageDialect dialect,
                                                                                  @NotNull String text, @Nullable PsiElement context) {
    // Parsed as a file of its own in the given dialect.
    PsiElement file = SqlParserKt.parseSqlFile("query.sql", text, dialect, project);
    // The first result-set expression the traverser meets; null when the text has none.
    return SyntaxTraverser.psiTraverser(file).filter(SqlResultSetExpression.class).first();
  }

  public static @NotNull SqlLanguageDialect getSqlDialect(@NotNull Dbms dbms) {
    return SqlDialects.getDialect(dbms);
  }

  /** The dialect of an SQL file; null for another file. */
  public static @Nullable SqlLanguageDialect getSqlDialect(@NotNull PsiFile file) {
    return file instanceof SqlFile sqlFile ? sqlFile.getSqlLanguage() : null;
  }

  /**
   * The project's data sources to run a file of the dialect against: those of its family (of the dialect's own DBMS
   * alone when exactFamily), then, unless matchingOnly, the others; any for the generic dialect.
   */
  public static @NotNull JBIterable<DbDataSource> getAppropriateDataSources(@NotNull DatabaseDialect dialect, @Nullable VirtualFile file,
                                                                           @NotNull Project project, boolean exactFamily, boolean matchingOnly) {
    JBIterable<DbDataSource> all = JBIterable.from(DbPsiFacade.getInstance(project).getDataSources());
    // The generic dialect accepts every source, in project order.
    if (DatabaseDialects.isGenericDialect(dialect)) return all;
    // exactFamily compares the DBMS itself; otherwise Dbms.is decides membership of the family.
    Condition<DbDataSource> matching = ds -> exactFamily ? ds.getDelegate().getDbms() == dialect.getDbms()
                                                         : ds.getDelegate().getDbms().is(dialect.getDbms());
    // Matching sources first, then the rest, each in project order. The two filters are
    // complements, so no source appears twice.
    return matchingOnly ? all.filter(matching) : all.filter(matching).append(all.filter(ds -> !matching.value(ds)));
  }

  /** Whether the object is defined in SQL text rather than read from a server. */
  public static boolean isSqlObject(@NotNull DasObject object) {
    return object instanceof PsiObject;
  }

  public static @NotNull SqlLanguageDialect getSqlDialect(@NotNull RawDataSource dataSource) {
    return getSqlDialect(dataSource.getDbms());
  }

  /** Whether the language is JavaScript or a dialect of it (a document database's shell). */
  public static boolean isJSLanguage(@Nullable Language language) {
    // Walks base languages, so a dialect built on JavaScript counts. The loop stops at a language
    // with no base.
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      if (l.getID().equals("JavaScript")) return true;
    }
    return false;
  }
}

package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.SqlLanguageDialect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbSqlUtilCore {
  private DbSqlUtilCore() {
  }

  /** Whether the object's name was written quoted: in its definition's text, or as the model element keeps it. */
  public static boolean isQuoted(@NotNull DasObject object) {
    if (object instanceof BasicModNamedElement e) return e.getNameQuoted();
    if (!(object instanceof PsiElement psi)) return false;
    for (PsiElement c = psi.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof SqlReferenceExpression ref) return !ref.isPlainIdentifier();
      if (c instanceof SqlNameElement n) return !c.getText().equals(n.getName());
    }
    return false;
  }

  /** Whether the object is defined in SQL text rather than read from a server. */
  public static boolean isSqlObject(@NotNull DasObject object) {
    return object instanceof PsiObject;
  }

  /** The SQL dialect of the DBMS. */
  public static @NotNull SqlLanguageDialect getSqlDialect(@NotNull Dbms dbms) {
    return SqlDialects.getDialect(dbms);
  }

  public static @NotNull SqlLanguageDialect getSqlDialect(@NotNull RawDataSource dataSource) {
    return getSqlDialect(dataSource.getDbms());
  }

  /** Whether the language is JavaScript or a dialect of it (a document database's shell). */
  public static boolean isJSLanguage(@Nullable Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      if (l.getID().equals("JavaScript")) return true;
    }
    return false;
  }
}

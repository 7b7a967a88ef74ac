package com.intellij.sql.psi;

import com.intellij.psi.PsiFile;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.util.containers.JBIterable;

/** A SQL file; its dialect decides how it reads. */
public interface SqlFile extends PsiFile {
  /**
   * The dialect decides keywords and syntax of the whole file.
   */
  SqlLanguageDialect getSqlLanguage();

  /** The file's DDL statements, in order. */
  default JBIterable<SqlDdlStatement> getDdl() {
    // Only top-level statements; DDL nested inside another node is not listed.
    return JBIterable.of(getChildren()).filter(SqlDdlStatement.class);
  }
}

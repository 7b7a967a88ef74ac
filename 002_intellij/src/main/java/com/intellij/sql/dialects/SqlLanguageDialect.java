package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.lang.Language;
import com.intellij.sql.psi.SqlLanguage;

/** The SQL of one database family. */
public class SqlLanguageDialect extends Language {
  private final Dbms myDbms;

  public SqlLanguageDialect(String id, Dbms dbms) {
    // Each dialect is a sublanguage of SqlLanguage under its own id.
    super(SqlLanguage.INSTANCE, id);
    myDbms = dbms;
  }

  public Dbms getDbms() {
    return myDbms;
  }

  /** The dialect of the database the SQL is run in; the generic one for a family with none. */
  public DatabaseDialect getDatabaseDialect() {
    // Delegates to the family's database dialect; nothing is kept here.
    return DbImplUtilCore.getDatabaseDialect(myDbms);
  }
}

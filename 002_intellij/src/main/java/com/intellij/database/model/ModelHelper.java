package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModRootImpl;
import org.jetbrains.annotations.NotNull;

/** What the IDE knows of a family's model: how an empty one is made. */
public final class ModelHelper {
  private final Dbms myDbms;

  public ModelHelper(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  /** An empty model: the MySQL family's root for that family, the basic root (schemas only) otherwise. */
  public @NotNull BasicModModel createModel() {
    // Any MySQL-family dbms gets MysqlBaseRoot, which holds users and collations as well as
    // schemas.
    return new BasicModModel(myDbms.isMysql() ? new MysqlBaseRoot() : new BasicModRootImpl(), myDbms);
  }
}

package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.psi.DbDataSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

public class DbImplUtilCore {
  /**
   * The family a connection goes to, guessed from the JDBC URL's sub-protocol ({@code jdbc:mariadb:...}),
   * else from the driver class's package; UNKNOWN when neither names a family.
   */
  public static @NotNull Dbms guessDbms(@Nullable RawConnectionConfig config) {
    if (config == null) return Dbms.UNKNOWN;
    String url = config.getUrl();
    if (url != null && url.startsWith("jdbc:")) {
      Dbms dbms = byWord(url.substring(5));
      if (dbms != null) return dbms;
    }
    Dbms dbms = config.getDriverClass() == null ? null : byWord(config.getDriverClass().replace('.', ':'));
    return dbms == null ? Dbms.UNKNOWN : dbms;
  }

  /** The dialect of the family the connection goes to; null for a family with none. */
  public static @Nullable DatabaseDialectEx guessDatabaseDialect(@Nullable RawConnectionConfig config) {
    return DatabaseDialects.forDbms(config instanceof DatabaseConnectionPoint point ? point.getDbms() : guessDbms(config));
  }

  protected static @Nullable DatabaseDialect guessDatabaseDialect(@Nullable Dbms dbms) {
    return DatabaseDialects.forDbms(dbms);
  }

  /** The model's rule for a foreign key's rule action; RESTRICT and none act as NO ACTION. */
  public static @NotNull CascadeRule asCascadeRule(@Nullable DasForeignKey.RuleAction rule) {
    if (rule == null) return CascadeRule.no_action;
    return switch (rule) {
      case CASCADE -> CascadeRule.cascade;
      case SET_NULL -> CascadeRule.set_null;
      case SET_DEFAULT -> CascadeRule.set_default;
      case RESTRICT, NO_ACTION -> CascadeRule.no_action;
    };
  }

  /** The namespace a connection of the data source switches to for working on the element: its schema; null for none. */
  public static @Nullable BasicElement getSearchPathObjectForSwitch(@NotNull DbDataSource dataSource, @Nullable BasicElement element) {
    for (BasicElement e = element; e != null; e = e.getParent()) {
      if (e instanceof BasicSchema) return e;
    }
    return null;
  }

  private static @Nullable Dbms byWord(@NotNull String text) {
    String lower = text.toLowerCase(Locale.ROOT);
    for (String word : lower.split(":")) {
      for (Dbms dbms : Dbms.allValues()) {
        if (dbms != Dbms.UNKNOWN && word.startsWith(dbms.getName().toLowerCase(Locale.ROOT))) return dbms;
      }
    }
    return null;
  }
}

package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystem;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.remote.jdba.core.Layout;
import com.intellij.database.remote.jdbc.helpers.JdbcHelper;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Static helpers: dialects, model and JDBC helpers by family, data sources of elements and files,
 * and foreign-key rule mapping.
 */
public class DbImplUtilCore {
  protected static final Logger LOG = Logger.getInstance(DbImplUtilCore.class);

  /**
   * The family a connection goes to, guessed from the JDBC URL's sub-protocol ({@code jdbc:mariadb:...}),
   * else from the driver class's package; UNKNOWN when neither names a family.
   */
  public static @NotNull Dbms guessDbms(@Nullable RawConnectionConfig config) {
    if (config == null) return Dbms.UNKNOWN;
    String url = config.getUrl();
    // Only a URL of the jdbc: form is read.
    if (url != null && url.startsWith("jdbc:")) {
      Dbms dbms = byWord(url.substring(5));
      if (dbms != null) return dbms;
    }
    // Dots become colons so each package segment is a word: org.mariadb.jdbc.Driver gives org,
    // mariadb, jdbc and driver.
    Dbms dbms = config.getDriverClass() == null ? null : byWord(config.getDriverClass().replace('.', ':'));
    return dbms == null ? Dbms.UNKNOWN : dbms;
  }

  /** The dialect of the family the connection goes to; null for a family with none. */
  public static @Nullable DatabaseDialectEx guessDatabaseDialect(@Nullable RawConnectionConfig config) {
    // A connection point names its own family; only other configs are guessed.
    return DatabaseDialects.forDbms(config instanceof DatabaseConnectionPoint point ? point.getDbms() : guessDbms(config));
  }

  /**
   * May be null; getDatabaseDialect falls back to the generic dialect instead.
   */
  protected static @Nullable DatabaseDialect guessDatabaseDialect(@Nullable Dbms dbms) {
    return DatabaseDialects.forDbms(dbms);
  }

  /** The family's dialect; the generic one for a family with none. */
  public static @NotNull DatabaseDialectEx getDatabaseDialect(@NotNull Dbms dbms) {
    return (DatabaseDialectEx)ObjectUtils.notNull(guessDatabaseDialect(dbms), DatabaseDialects.getGenericDialect());
  }

  /** The family of the model, the SQL file or the data source the object belongs to; UNKNOWN where none tells. */
  public static @NotNull Dbms getDbms(@Nullable DasObject object) {
    // null from the guess becomes UNKNOWN.
    return ObjectUtils.notNull(DbImplUtil.guessDbms(object), Dbms.UNKNOWN);
  }

  public static @NotNull ModelHelper getModelHelper(@NotNull Dbms dbms) {
    // A new helper on every call; none is cached.
    return new ModelHelper(dbms);
  }

  public static @NotNull ModelHelper getModelHelper(@NotNull BasicElement element) {
    // An element of no known family gets an UNKNOWN helper.
    return getModelHelper(getDbms(element));
  }

  public static @NotNull JdbcHelper getJdbcHelper(@NotNull Dbms dbms) {
    return new JdbcHelper(dbms);
  }

  public static @Nullable LocalDataSource getMaybeLocalDataSource(@Nullable DbDataSource dataSource) {
    // Null for no data source, or for one whose delegate is not a LocalDataSource.
    return dataSource == null ? null : ObjectUtils.tryCast(dataSource.getDelegate(), LocalDataSource.class);
  }

  /** Whether the IDE can open connections to the element's data source: one it configures itself. */
  public static boolean canConnectTo(@NotNull DbElement element) {
    return getMaybeLocalDataSource(element.getDataSource()) != null;
  }

  /** The data source a file runs against whatever its dialect: for a stored source, its data source. */
  public static @Nullable DbDataSource getForcedDataSource(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    // Only files in the stored-source file system are tied to a data source.
    if (virtualFile == null || !DbSrcUtilsCore.isDbSrcFile(virtualFile)) return null;
    Path relative = DbSrcFileSystem.getInstance().getRoot().relativize(virtualFile.toNioPath());
    // The first segment below the root is what findDataSource looks up: root/ds/schema/t.sql gives
    // ds.
    return DbPsiFacade.getInstance(file.getProject()).findDataSource(relative.getName(0).toString());
  }

  /** Whether the data editor shows objects of the kind as rows. */
  public static boolean isDataTable(@Nullable ObjectKind kind) {
    return kind == ObjectKind.TABLE || kind == ObjectKind.VIEW || kind == ObjectKind.VIRTUAL_TABLE;
  }

  /** Runs the query on the connection and reads its result through the layout. */
  public static <T> T executeAndGetResult(@NotNull DatabaseConnection connection, @NotNull String query, @NotNull Layout<T> layout)
    throws SQLException {
    // try-with-resources closes the result set, then the statement, even when reading fails.
    try (Statement statement = connection.getRemoteConnection().createStatement(); ResultSet result = statement.executeQuery(query)) {
      return layout.read(result);
    }
    catch (RemoteException e) {
      // Remote failures are rethrown as SQLException, the one checked exception callers handle.
      throw new SQLException(e);
    }
  }

  /** The model's rule for a foreign key's rule action; RESTRICT and none act as NO ACTION. */
  public static @NotNull CascadeRule asCascadeRule(@Nullable DasForeignKey.RuleAction rule) {
    if (rule == null) return CascadeRule.no_action;
    // A switch expression with no default, so a new RuleAction constant will not compile until it
    // is mapped.
    return switch (rule) {
      case CASCADE -> CascadeRule.cascade;
      case SET_NULL -> CascadeRule.set_null;
      case SET_DEFAULT -> CascadeRule.set_default;
      case RESTRICT, NO_ACTION -> CascadeRule.no_action;
    };
  }

  /** The namespace a connection of the data source switches to for working on the element: its schema; null for none. */
  public static @Nullable BasicElement getSearchPathObjectForSwitch(@NotNull DbDataSource dataSource, @Nullable BasicElement element) {
    return element == null ? null : element.getSchema();
  }

  /**
   * Words are read left to right, and families in allValues order. The first family whose
   * lower-cased name begins a word wins; UNKNOWN never matches.
   */
  private static @Nullable Dbms byWord(@NotNull String text) {
    String lower = text.toLowerCase(Locale.ROOT);
    for (String word : lower.split(":")) {
      for (Dbms dbms : Dbms.allValues()) {
        // startsWith, so a word longer than the name, such as mysqlx against mysql, still matches.
        if (dbms != Dbms.UNKNOWN && word.startsWith(dbms.getName().toLowerCase(Locale.ROOT))) return dbms;
      }
    }
    return null;
  }
}

package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.introspection.DBIntrospectionOptions;
import com.intellij.database.model.NameVersion;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.properties.Level;
import com.intellij.database.run.actions.TxIsolation;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.Couple;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import icons.DatabaseIcons;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.*;

/**
 * A data source defined in the IDE: how to connect (driver, URL, user, properties, SSH and SSL), how sessions
 * behave, what to introspect, what is known about the database, and the model once introspected.
 * The user name and the password storage are kept among the additional connection properties, as
 * {@code user} and {@code storage}.
 */
public class LocalDataSource implements DatabaseConnectionPoint, RawDataSource {
  /** A working copy (in a settings dialog) rather than a data source of the project. */
  public boolean myTemporary;

  /**
   * Never null: an unnamed data source has the empty name.
   */
  private String myName = "";
  /**
   * Each instance starts with a new random id until setUniqueId replaces it.
   */
  private String myUniqueId = UUID.randomUUID().toString();
  private String myGroupName;
  private String myComment;
  private boolean myReadOnly;
  private boolean myCheckOutdated = true;
  private boolean myTrackNamespaces = true;
  private boolean mySingleConnection;
  private boolean myAutoSynchronize;
  private boolean myImported;
  private boolean myConfiguredByUrl;

  private DatabaseDriver myDatabaseDriver;
  private String myDriverRef;
  private String myDriverClass;
  private String myUrl;
  private final Map<String, String> myAdditionalProperties = new LinkedHashMap<>();
  private final Map<String, String> myDriverProperties = new LinkedHashMap<>();
  private final Map<String, String> myVmEnv = new LinkedHashMap<>();
  private String myVmOptions;
  private String myWorkingDir;
  private final List<SimpleClasspathElement> myClasspath = new ArrayList<>();
  private String myAuthProviderId = "user-pass";
  private DataSourceSshTunnelConfiguration mySshConfiguration;
  private DataSourceSslConfiguration mySslCfg;

  /**
   * New data sources start in auto-commit.
   */
  private boolean myAutoCommit = true;
  private int myTxIsolation = TxIsolation.DEFAULT.isolation;
  private SchemaControl mySchemaControl;
  private boolean myRewriteBounds = true;
  private String myInitScript;
  private boolean myKeepAlive;
  private int myKeepAliveTimeout = 60;
  private boolean myAutoClose;
  private int myAutoCloseTimeout = 300;
  private String myTimeZone;
  private String myCodeStyleName;
  /**
   * Not final: setLayoutConfigurations replaces the map, so a map got earlier no longer belongs to
   * the data source.
   */
  private Map<String, String> myLayoutConfigurations = new LinkedHashMap<>();
  private final List<BeforeTask> myBeforeTasks = new ArrayList<>();
  private List<DataSourceSessionTemplate> mySessionTemplates = new ArrayList<>();
  private String myIntrospectorSessionId;
  private Couple<String> myFakeCurrentSchema;
  private final Map<ObjectPath, String> myLinkedDataSourceIds = new LinkedHashMap<>();

  /**
   * The same mapping object for the data source's whole life; the introspection scope is kept in
   * it.
   */
  private final DataSourceSchemaMapping mySchemaMapping = new DataSourceSchemaMapping();
  private String myObjectPattern;
  private boolean myUseJdbcIntrospector;
  private Level myIntrospectionLevel;
  private DBIntrospectionOptions.SourceLoading mySourceLoading;
  /**
   * Filled in place; the DatabaseInfo object itself is never replaced.
   */
  private final DatabaseInfo myInfo = new DatabaseInfo();
  private BasicModModel myModel;

  /** Where the data source is defined: data sources of this class are the project's own. */
  public @NotNull String getSourceName() {
    return "LOCAL";
  }

  public @NotNull String getName() { return myName; }
  public void setName(@NotNull String name) { myName = name; }
  public @Nullable String getUniqueId() { return myUniqueId; }
  public void setUniqueId(@Nullable String uniqueId) { myUniqueId = uniqueId; }
  public @Nullable String getGroupName() { return myGroupName; }
  public void setGroupName(@Nullable String groupName) { myGroupName = groupName; }
  public @Nullable String getComment() { return myComment; }
  public void setComment(@Nullable String comment) { myComment = comment; }
  public boolean isReadOnly() { return myReadOnly; }
  /**
   * Only the data source's flag; DatabaseConnection.setReadOnly switches an open connection
   * without touching it.
   */
  public void setReadOnly(boolean readOnly) { myReadOnly = readOnly; }
  public boolean shouldCheckOutdated() { return myCheckOutdated; }
  public void setCheckOutdated(boolean checkOutdated) { myCheckOutdated = checkOutdated; }
  public boolean shouldTrackNamespaces() { return myTrackNamespaces; }
  public void setTrackNamespaces(boolean trackNamespaces) { myTrackNamespaces = trackNamespaces; }
  public boolean isSingleConnection() { return mySingleConnection; }
  public void setSingleConnection(boolean singleConnection) { mySingleConnection = singleConnection; }
  public boolean isAutoSynchronize() { return myAutoSynchronize; }
  public void setAutoSynchronize(boolean autoSynchronize) { myAutoSynchronize = autoSynchronize; }
  public boolean isImported() { return myImported; }
  public void setImported(boolean imported) { myImported = imported; }
  public boolean isConfiguredByUrl() { return myConfiguredByUrl; }
  public void setConfiguredByUrl(boolean configuredByUrl) { myConfiguredByUrl = configuredByUrl; }

  @Override
  public @Nullable DatabaseDriver getDatabaseDriver() { return myDatabaseDriver; }

  /** Sets the driver and the reference to it. */
  public void setDatabaseDriver(@Nullable DatabaseDriver driver) {
    // Keeps the reference in step with the driver: its id, or null when there is no driver.
    myDatabaseDriver = driver;
    myDriverRef = driver == null ? null : driver.getId();
  }

  public @Nullable String getDriverRef() { return myDriverRef; }
  /**
   * Changes only the reference; getDatabaseDriver still returns the driver set before.
   */
  public void setDriverRef(@Nullable String driverRef) { myDriverRef = driverRef; }
  @Override
  public @Nullable String getDriverClass() { return myDriverClass; }
  public void setDriverClass(@Nullable String driverClass) { myDriverClass = driverClass; }
  @Override
  public @Nullable String getUrl() { return myUrl; }
  public void setUrl(@Nullable String url) { myUrl = url; }

  public @NotNull RawConnectionConfig getConnectionConfig() {
    // The data source is its own connection config; no copy is made.
    return this;
  }

  /** The connection properties besides the URL, including {@code user} and {@code storage}. */
  public static @NotNull Map<String, String> getAdditionalPropertiesMap(@NotNull LocalDataSource dataSource) {
    // The live map: changes made through it change the data source, the user and storage entries
    // included.
    return dataSource.myAdditionalProperties;
  }

  public @Nullable String getAdditionalProperty(@NotNull String key) {
    return myAdditionalProperties.get(key);
  }

  /**
   * The user name is the "user" entry of the additional properties, which SyncQueue.connect passes
   * on to JDBC as "user".
   */
  public @Nullable String getUsername() { return myAdditionalProperties.get("user"); }

  public void setUsername(@Nullable String username) {
    // Null removes the entry instead of storing null, so getUsername then returns null.
    if (username == null) myAdditionalProperties.remove("user");
    else myAdditionalProperties.put("user", username);
  }

  /**
   * An unset or unknown storage reads as PERSIST.
   */
  public @NotNull Storage getPasswordStorage() { return Storage.deserialize(myAdditionalProperties.get("storage")); }
  /**
   * Stored in lower case, so SESSION is kept as "session".
   */
  public void setPasswordStorage(@NotNull Storage storage) { myAdditionalProperties.put("storage", storage.serialize()); }
  /**
   * The live map; callers change the driver properties through it.
   */
  public @NotNull Map<String, String> getDriverProperties() { return myDriverProperties; }
  public @NotNull Map<String, String> getVmEnv() { return myVmEnv; }
  public @Nullable String getVmOptions() { return myVmOptions; }
  public void setVmOptions(@Nullable String vmOptions) { myVmOptions = vmOptions; }
  public @Nullable String getWorkingDir() { return myWorkingDir; }
  public void setWorkingDir(@Nullable String workingDir) { myWorkingDir = workingDir; }

  /** The libraries the data source adds to its driver's. */
  public @NotNull List<SimpleClasspathElement> getOwnClasspath() { return myClasspath; }

  /** The libraries the driver process loads: the data source's own. */
  public List<SimpleClasspathElement> getClasspathElements() { return Collections.unmodifiableList(myClasspath); }

  /** Replaces the data source's libraries; null clears them. */
  public void setClasspathElements(@Nullable List<SimpleClasspathElement> elements) {
    // Cleared first so the new list replaces the old one; the list object stays the same, so views
    // from getClasspathElements see the change.
    myClasspath.clear();
    if (elements != null) myClasspath.addAll(elements);
  }

  /**
   * Appends without dropping elements already present.
   */
  public void addClasspathElements(@NotNull List<SimpleClasspathElement> elements) { myClasspath.addAll(elements); }
  public @NotNull String getAuthProviderId() { return myAuthProviderId; }
  public void setAuthProviderId(@NotNull String authProviderId) { myAuthProviderId = authProviderId; }
  public @Nullable DataSourceSshTunnelConfiguration getSshConfiguration() { return mySshConfiguration; }
  public void setSshConfiguration(@Nullable DataSourceSshTunnelConfiguration sshConfiguration) { mySshConfiguration = sshConfiguration; }
  public @Nullable DataSourceSslConfiguration getSslCfg() { return mySslCfg; }
  public void setSslCfg(@Nullable DataSourceSslConfiguration sslCfg) { mySslCfg = sslCfg; }

  public boolean isAutoCommit() { return myAutoCommit; }
  public void setAutoCommit(boolean autoCommit) { myAutoCommit = autoCommit; }
  /** A {@link TxIsolation} number. */
  public int getTxIsolation() { return myTxIsolation; }
  public void setTxIsolation(int txIsolation) { myTxIsolation = txIsolation; }
  /** The data source's own schema control, null when it takes the driver's. */
  public @Nullable SchemaControl getSchemaControlOrNull() { return mySchemaControl; }
  /**
   * Falls back to the driver's option, and to AUTOMATIC when there is no driver or the driver does
   * not set it.
   */
  public @NotNull SchemaControl getSchemaControl() { return mySchemaControl != null ? mySchemaControl : DatabaseDriver.OPTION_SCHEMA_CONTROL.get(myDatabaseDriver); }
  public void setSchemaControl(@Nullable SchemaControl schemaControl) { mySchemaControl = schemaControl; }
  public boolean isRewriteBounds() { return myRewriteBounds; }
  public void setRewriteBounds(boolean rewriteBounds) { myRewriteBounds = rewriteBounds; }
  public @Nullable String getInitScript() { return myInitScript; }
  public void setInitScript(@Nullable String initScript) { myInitScript = initScript; }
  public boolean isKeepAlive() { return myKeepAlive; }
  public void setKeepAlive(boolean keepAlive) { myKeepAlive = keepAlive; }
  /** Seconds. */
  public int getKeepAliveTimeout() { return myKeepAliveTimeout; }
  public void setKeepAliveTimeout(int keepAliveTimeout) { myKeepAliveTimeout = keepAliveTimeout; }
  public boolean isAutoClose() { return myAutoClose; }
  public void setAutoClose(boolean autoClose) { myAutoClose = autoClose; }
  /** Seconds. */
  public int getAutoCloseTimeout() { return myAutoCloseTimeout; }
  public void setAutoCloseTimeout(int autoCloseTimeout) { myAutoCloseTimeout = autoCloseTimeout; }
  public @Nullable String getTimeZone() { return myTimeZone; }
  public void setTimeZone(@Nullable String timeZone) { myTimeZone = timeZone; }
  public @Nullable String getCodeStyleName() { return myCodeStyleName; }
  public void setCodeStyleName(@Nullable String codeStyleName) { myCodeStyleName = codeStyleName; }
  /** Per namespace, the layout of the query results' grids, as lines of text. */
  public @NotNull Map<String, String> getLayoutConfigurations() { return myLayoutConfigurations; }
  /**
   * Copies the argument, so later changes to it don't reach the data source; the copy keeps its
   * iteration order.
   */
  public void setLayoutConfigurations(@NotNull Map<String, String> configurations) { myLayoutConfigurations = new LinkedHashMap<>(configurations); }
  /** The tasks run before a connection is opened. */
  public @NotNull List<BeforeTask> getBeforeTasks() { return myBeforeTasks; }
  public @NotNull List<DataSourceSessionTemplate> getSessionTemplates() { return mySessionTemplates; }
  /**
   * Copies the argument, so later changes to the caller's list don't reach the data source.
   */
  public void setSessionTemplates(@NotNull List<DataSourceSessionTemplate> templates) { mySessionTemplates = new ArrayList<>(templates); }
  /** The id of the session template introspection runs in; null for the default. */
  public @Nullable String getIntrospectorSessionId() { return myIntrospectorSessionId; }
  public void setIntrospectorSessionId(@Nullable String introspectorSessionId) { myIntrospectorSessionId = introspectorSessionId; }
  /** The database and schema the IDE treats as current where the driver can't tell; null when unset. */
  public @Nullable Couple<String> getFakeCurrentSchema() { return myFakeCurrentSchema; }
  public void setFakeCurrentSchema(@Nullable Couple<String> fakeCurrentSchema) { myFakeCurrentSchema = fakeCurrentSchema; }
  /** For objects of this data source, the id of the data source they link to. */
  public @NotNull Map<ObjectPath, String> getLinkedDataSourceIds() { return myLinkedDataSourceIds; }

  public @NotNull DataSourceSchemaMapping getSchemaMapping() { return mySchemaMapping; }
  /**
   * Kept in the schema mapping; the data source holds no scope of its own.
   */
  public @Nullable TreePattern getIntrospectionScope() { return mySchemaMapping.getIntrospectionScope(); }
  public void setIntrospectionScope(@Nullable TreePattern scope) { mySchemaMapping.setIntrospectionScope(scope); }
  /** The pattern of the object names shown, null for all. */
  public @Nullable String getObjectPattern() { return myObjectPattern; }
  public void setObjectPattern(@Nullable String objectPattern) { myObjectPattern = objectPattern; }
  public boolean useJdbcIntrospector() { return myUseJdbcIntrospector; }
  public void setUseJdbcIntrospector(boolean useJdbcIntrospector) { myUseJdbcIntrospector = useJdbcIntrospector; }
  public @Nullable Level getIntrospectionLevel() { return myIntrospectionLevel; }
  public void setIntrospectionLevel(@Nullable Level introspectionLevel) { myIntrospectionLevel = introspectionLevel; }
  /** The data source's own source loading, null when it takes the driver's. */
  public @Nullable DBIntrospectionOptions.SourceLoading getSourceLoadingOrNull() { return mySourceLoading; }
  /** The data source's own source loading, else the driver's. */
  public DBIntrospectionOptions.SourceLoading getSourceLoading() {
    // Falls back to the driver's option, and to USER_SOURCES when there is no driver or the driver
    // does not set it.
    return mySourceLoading != null ? mySourceLoading : DatabaseDriver.OPTION_SOURCE_LOADING.get(myDatabaseDriver);
  }
  public void setSourceLoading(@Nullable DBIntrospectionOptions.SourceLoading sourceLoading) { mySourceLoading = sourceLoading; }

  /** What is known about the database from the last connection. */
  public @NotNull DatabaseInfo getInfo() { return myInfo; }

  /** The family the database was found to be, else the one its URL or driver names. */
  public @NotNull Dbms getDbms() {
    Dbms dbms = myInfo.getDbms();
    // Until the info holds a dbms, the family is guessed again on every call.
    return dbms != null ? dbms : DbImplUtilCore.guessDbms(this);
  }

  @Override
  public @NotNull LocalDataSource getDataSource() { return this; }

  public @Nullable BasicModModel getModel() { return myModel; }
  public void setModel(@Nullable BasicModModel model) { myModel = model; }

  /** The icon of the data source, before any decoration for its state. */
  public @NotNull Icon getBaseIcon() {
    return DatabaseIcons.Dbms;
  }

  @Override
  public String toString() {
    return myName;
  }

  /** What the database and driver told about themselves when last connected. */
  public static final class DatabaseInfo {
    /**
     * Never null: UNKNOWN until a version is set.
     */
    private NameVersion myDatabaseVersion = NameVersion.UNKNOWN;
    private NameVersion myDriverVersion = NameVersion.UNKNOWN;
    private String myJdbcVersion;
    private Dbms myDbms;
    private Version myExactVersion;
    private Version myExactDriverVersion;
    private String myExtraNameCharacters;
    private String myIdentifierQuoteString;
    /**
     * Mixed casing until a casing is set.
     */
    private Casing myCasing = DasUtil.CASING_MIXED;

    public @NotNull NameVersion getDatabaseVersion() { return myDatabaseVersion; }
    public void setDatabaseVersion(@NotNull NameVersion databaseVersion) { myDatabaseVersion = databaseVersion; }
    public @NotNull NameVersion getDriverVersion() { return myDriverVersion; }
    public void setDriverVersion(@NotNull NameVersion driverVersion) { myDriverVersion = driverVersion; }
    public @Nullable String getJdbcVersion() { return myJdbcVersion; }
    public void setJdbcVersion(@Nullable String jdbcVersion) { myJdbcVersion = jdbcVersion; }
    public @Nullable Dbms getDbms() { return myDbms; }
    public void setDbms(@Nullable Dbms dbms) { myDbms = dbms; }
    public @Nullable Version getExactVersion() { return myExactVersion; }
    public void setExactVersion(@Nullable Version exactVersion) { myExactVersion = exactVersion; }
    public @Nullable Version getExactDriverVersion() { return myExactDriverVersion; }
    public void setExactDriverVersion(@Nullable Version exactDriverVersion) { myExactDriverVersion = exactDriverVersion; }
    public @Nullable String getExtraNameCharacters() { return myExtraNameCharacters; }
    public void setExtraNameCharacters(@Nullable String extraNameCharacters) { myExtraNameCharacters = extraNameCharacters; }
    public @Nullable String getIdentifierQuoteString() { return myIdentifierQuoteString; }
    public void setIdentifierQuoteString(@Nullable String identifierQuoteString) { myIdentifierQuoteString = identifierQuoteString; }
    public @NotNull Casing getCasing() { return myCasing; }
    public void setCasing(@NotNull Casing casing) { myCasing = casing; }
  }

  /** A task run before connecting: the id of the provider that runs it, and its settings as an element. */
  public static final class BeforeTask {
    private final String myProviderId;
    private final Element mySerialized;

    public BeforeTask(String providerId, @NotNull Element serialized) {
      myProviderId = providerId;
      mySerialized = serialized;
    }

    public String getProviderId() { return myProviderId; }
    public @NotNull Element getSerialized() { return mySerialized; }
  }

  /** Where a secret (the password) is kept: nowhere, for the session, or for good. */
  public enum Storage {
    /**
     * The lower-cased names are the stored text, so renaming a constant makes values stored under
     * the old name read as PERSIST.
     */
    NEVER, SESSION, PERSIST;

    public @NotNull String serialize() {
      return name().toLowerCase(Locale.ROOT);
    }

    /** The storage of a stored name; PERSIST for none or an unknown one. */
    public static @NotNull Storage deserialize(@Nullable String text) {
      // Compares case-sensitively, so "SESSION" is not found; null matches nothing and also reads
      // as PERSIST.
      for (Storage s : values()) {
        if (s.serialize().equals(text)) return s;
      }
      return PERSIST;
    }
  }
}

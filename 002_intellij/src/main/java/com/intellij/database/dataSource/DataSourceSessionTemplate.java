package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named variant of a data source's sessions: its own read-only flag, authentication, init script and connection
 * properties, each null (or absent) where the data source's own applies.
 */
public class DataSourceSessionTemplate {
  private final LocalDataSource myDataSource;
  private final String myTemplateId;
  /**
   * Starts empty, never null.
   */
  private String myTemplateName = "";
  /**
   * Null means the data source's own read-only setting applies, so the override has three states.
   */
  private Boolean myReadonlyOverride;
  private String myAuthProviderIdOverride;
  private String myInitScript;
  /**
   * Insertion order is kept.
   */
  public final Map<String, String> myAdditionalProperties = new LinkedHashMap<>();

  public DataSourceSessionTemplate(@NotNull LocalDataSource dataSource, String templateId) {
    myDataSource = dataSource;
    myTemplateId = templateId;
  }

  public @NotNull LocalDataSource getDataSource() {
    return myDataSource;
  }

  public String getTemplateId() {
    return myTemplateId;
  }

  public @NotNull String getTemplateName() {
    return myTemplateName;
  }

  public void setTemplateName(@NotNull String templateName) {
    myTemplateName = templateName;
  }

  public @Nullable Boolean getReadonlyOverride() {
    return myReadonlyOverride;
  }

  public void setReadonlyOverride(@Nullable Boolean readonlyOverride) {
    myReadonlyOverride = readonlyOverride;
  }

  public @Nullable String getAuthProviderIdOverride() {
    return myAuthProviderIdOverride;
  }

  public void setAuthProviderIdOverride(@Nullable String authProviderIdOverride) {
    myAuthProviderIdOverride = authProviderIdOverride;
  }

  /** The template's init script; the data source's when the template has none. */
  public @Nullable String getInitScript() {
    // Only null falls back, so an empty script set on the template is its own. The fallback is
    // read on each call and follows later changes to the data source.
    return myInitScript != null ? myInitScript : myDataSource.getInitScript();
  }

  public void setInitScript(@Nullable String initScript) {
    myInitScript = initScript;
  }
}

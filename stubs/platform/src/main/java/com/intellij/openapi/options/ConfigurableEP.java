// Stand-in for the IDE platform's com.intellij.openapi.options.ConfigurableEP, holding only what this project calls.
package com.intellij.openapi.options;

/** The registration of a settings page: its id, name key, and where it is placed in the settings tree. */
public class ConfigurableEP<T> {
  public String id;
  public String key;
  public String groupId;
  public String parentId;
  public int groupWeight;
}

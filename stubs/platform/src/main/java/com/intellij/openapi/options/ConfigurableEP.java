// Stand-in for the IDE platform's com.intellij.openapi.options.ConfigurableEP, holding only what this project calls.
package com.intellij.openapi.options;

public class ConfigurableEP<T> {
  public String id;
  public String key;
  public String groupId;
  public String parentId;
  public int groupWeight;
}

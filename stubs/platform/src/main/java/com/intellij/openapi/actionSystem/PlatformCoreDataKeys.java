// Stand-in for the IDE platform's com.intellij.openapi.actionSystem.PlatformCoreDataKeys, holding only what this project calls.
package com.intellij.openapi.actionSystem;

import java.awt.Component;

public final class PlatformCoreDataKeys {
  /** The component an action was invoked from (the focused one, for a toolbar action its target). */
  public static final DataKey<Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
  /** The objects selected where an action was invoked. */
  public static final DataKey<Object[]> SELECTED_ITEMS = DataKey.create("selectedItems");

  private PlatformCoreDataKeys() {
  }
}

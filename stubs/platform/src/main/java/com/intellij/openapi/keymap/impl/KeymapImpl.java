// Stand-in for the IDE platform's com.intellij.openapi.keymap.impl.KeymapImpl, holding only what this project calls.
package com.intellij.openapi.keymap.impl;

import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.keymap.Keymap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A keymap holding its own shortcuts per action id, in order; an action with no own entry has its parent's. Changing
 * the shortcuts of an action first copies the inherited ones into an own entry.
 */
public class KeymapImpl implements Keymap {
  private final String myName;
  private final KeymapImpl myParent;
  private final boolean myCanModify;
  private final Map<String, List<Shortcut>> myActionIdToShortcuts = new LinkedHashMap<>();

  public KeymapImpl(@NotNull String name, @Nullable KeymapImpl parent, boolean canModify) {
    myName = name;
    myParent = parent;
    myCanModify = canModify;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public boolean canModify() {
    return myCanModify;
  }

  @Override
  public Shortcut @NotNull [] getShortcuts(@NotNull String actionId) {
    List<Shortcut> own = myActionIdToShortcuts.get(actionId);
    if (own != null) return own.toArray(new Shortcut[0]);
    return myParent == null ? new Shortcut[0] : myParent.getShortcuts(actionId);
  }

  public boolean hasOwnActionId(@NotNull String actionId) {
    return myActionIdToShortcuts.containsKey(actionId);
  }

  public String @NotNull [] getOwnActionIds() {
    return myActionIdToShortcuts.keySet().toArray(new String[0]);
  }

  /** Adds the shortcut unless the action has it already. */
  public void addShortcut(@NotNull String actionId, @NotNull Shortcut shortcut) {
    List<Shortcut> own = ownShortcuts(actionId);
    if (!own.contains(shortcut)) own.add(shortcut);
  }

  public void removeShortcut(@NotNull String actionId, @NotNull Shortcut shortcut) {
    ownShortcuts(actionId).remove(shortcut);
  }

  public void clearOwnActionsId(@NotNull String actionId) {
    myActionIdToShortcuts.remove(actionId);
  }

  private List<Shortcut> ownShortcuts(String actionId) {
    return myActionIdToShortcuts.computeIfAbsent(actionId, id -> new ArrayList<>(
      myParent == null ? List.of() : List.of(myParent.getShortcuts(id))));
  }

  @Override
  public String toString() {
    return myName;
  }
}

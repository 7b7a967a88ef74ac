// Stand-in for the IDE platform's com.intellij.openapi.keymap.ex.KeymapManagerEx, holding only what this project calls.
package com.intellij.openapi.keymap.ex;

import com.intellij.openapi.keymap.Keymap;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class KeymapManagerEx {
  private static final KeymapManagerEx ourInstance = new KeymapManagerEx();

  private final List<Keymap> myKeymaps = new ArrayList<>();
  private Keymap myActiveKeymap;

  public static KeymapManagerEx getInstanceEx() {
    return ourInstance;
  }

  public synchronized Keymap @NotNull [] getAllKeymaps() {
    return myKeymaps.toArray(new Keymap[0]);
  }

  /** Adds a keymap; the first one added is the active one. */
  public synchronized void addKeymap(@NotNull Keymap keymap) {
    myKeymaps.add(keymap);
    if (myActiveKeymap == null) myActiveKeymap = keymap;
  }

  public synchronized void removeAllKeymaps() {
    myKeymaps.clear();
    myActiveKeymap = null;
  }

  public synchronized Keymap getActiveKeymap() {
    return myActiveKeymap;
  }
}

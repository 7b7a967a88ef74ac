package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;

public final class DbPresentationCore {
  private DbPresentationCore() {
  }

  /** The name users see for a kind of object, such as "schema". */
  public static @NotNull String getPresentableName(@NotNull ObjectKind kind, @NotNull Dbms dbms) {
    // The DBMS is not used; every DBMS gets the kind's own name.
    return kind.getPresentableName();
  }
}

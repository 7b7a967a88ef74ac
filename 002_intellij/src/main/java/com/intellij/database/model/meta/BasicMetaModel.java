package com.intellij.database.model.meta;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

/**
 * The tree of meta objects that describes the models of one DBMS, from the root kind down.
 */
public class BasicMetaModel {
  public final Dbms dbms;
  public final BasicMetaObject<?> root;

  public BasicMetaModel(@NotNull Dbms dbms, @NotNull BasicMetaObject<?> root) {
    this.dbms = dbms;
    this.root = root;
    // Sets the model through the whole meta tree from the root down, so getModel works on every
    // child.
    root.setModel(this);
  }
}

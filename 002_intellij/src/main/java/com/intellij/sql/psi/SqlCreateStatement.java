package com.intellij.sql.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;

import java.util.List;

/** A parsed CREATE statement; its definitions of the given kind (columns of a table...). */
public interface SqlCreateStatement extends SqlStatement {
  /**
   * Only definitions that belong to this statement; empty for a kind it lacks.
   */
  List<DasObject> getDasChildren(ObjectKind kind);
}

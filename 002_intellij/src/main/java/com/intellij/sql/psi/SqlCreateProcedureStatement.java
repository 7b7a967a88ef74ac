package com.intellij.sql.psi;

import com.intellij.database.model.DasObject;

import java.util.List;

/** A parsed CREATE PROCEDURE or FUNCTION. */
public interface SqlCreateProcedureStatement extends SqlCreateStatement, SqlRoutineDefinition {
  /**
   * The parameters in order; empty when there are none.
   */
  List<DasObject> getArguments();
}

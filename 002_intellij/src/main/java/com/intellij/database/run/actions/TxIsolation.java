package com.intellij.database.run.actions;

import java.sql.Connection;

/** Transaction isolation levels, as JDBC numbers them; DEFAULT leaves the driver's own. */
public enum TxIsolation {
  /**
   * -1 is no JDBC level and differs from TRANSACTION_NONE, which is 0.
   */
  DEFAULT(-1),
  NONE(Connection.TRANSACTION_NONE),
  READ_UNCOMMITTED(Connection.TRANSACTION_READ_UNCOMMITTED),
  READ_COMMITTED(Connection.TRANSACTION_READ_COMMITTED),
  REPEATABLE_READ(Connection.TRANSACTION_REPEATABLE_READ),
  SERIALIZABLE(Connection.TRANSACTION_SERIALIZABLE);

  public final int isolation;

  TxIsolation(int isolation) {
    this.isolation = isolation;
  }
}

package com.intellij.database.run.ui;

/** Which data of a grid is read: here, the data with the user's edits not yet written back. */
public enum DataAccessType {
  /**
   * The single value, so any read of this type includes unsaved edits.
   */
  DATA_WITH_MUTATIONS
}

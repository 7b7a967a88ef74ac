package com.intellij.database.model.families

/**
 * A family that can be changed. Synchronisation: [handleSync] marks every element as pending, finding an element
 * again resets its mark, and [cancelSync] drops what is still pending. Nested pairs count: only the outermost pair
 * marks and drops.
 */
interface ModFamily<T> : Family<T> {
  fun handleSync()
  fun cancelSync()
  /**
   * The new element is not marked pending, so a running sync keeps it at cancelSync.
   */
  fun createNewOne(): T
}

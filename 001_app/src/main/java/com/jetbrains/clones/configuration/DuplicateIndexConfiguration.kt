package com.jetbrains.clones.configuration

/**
 * Options of a language's duplicate index.
 */
interface DuplicateIndexConfiguration {
  /**
   * Number of consecutive sibling nodes hashed together as one window.
   */
  var windowSize: Int

  fun isEnabled(): Boolean

  fun setEnabled(enabled: Boolean)
}

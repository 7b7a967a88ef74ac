package com.jetbrains.clones.configuration

/**
 * Options of the duplicate inspection.
 */
interface DuplicateInspectionConfiguration {
  /**
   * Smallest weight a fragment must have to be reported.
   */
  var minSize: Int
}

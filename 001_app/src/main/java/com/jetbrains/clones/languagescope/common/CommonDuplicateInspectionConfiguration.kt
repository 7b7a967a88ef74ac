package com.jetbrains.clones.languagescope.common

import com.jetbrains.clones.configuration.DuplicateInspectionConfiguration

/**
 * Inspection options shared by the language scopes.
 */
class CommonDuplicateInspectionConfiguration(
  override var minSize: Int,
  var ignoreLiterals: Boolean,
) : DuplicateInspectionConfiguration

package com.intellij.database.model.basic

import com.intellij.database.model.properties.references.BasicReference

/** A synonym that can be changed: another name for [targetObjectRef]. */
interface BasicModSynonym : BasicModNamedElement {
  /**
   * Null when no target is set.
   */
  var targetObjectRef: BasicReference?
}

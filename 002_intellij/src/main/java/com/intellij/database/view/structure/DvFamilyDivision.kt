package com.intellij.database.view.structure

import com.intellij.database.model.basic.BasicNode

/**
 * A folder of an element's families in the database view, such as "server objects".
 */
class DvFamilyDivision(val name: String) : BasicNode {
  /**
   * The tree shows the division's name unchanged.
   */
  override fun getDisplayName(): String = name
}

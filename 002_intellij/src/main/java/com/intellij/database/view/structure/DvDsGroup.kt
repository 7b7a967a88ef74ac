package com.intellij.database.view.structure

import com.intellij.database.model.basic.BasicNode

/**
 * A folder of data sources in the database view, named after the data sources' group.
 */
class DvDsGroup(val name: String) : BasicNode {
  /**
   * The tree shows the group's name unchanged.
   */
  override fun getDisplayName(): String = name
}

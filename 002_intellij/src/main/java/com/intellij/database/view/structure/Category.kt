package com.intellij.database.view.structure

/**
 * What a node of the database view stands for, as icons, actions and grouping tell nodes apart.
 */
enum class Category {
  /**
   * None is for nodes that stand for none of the others.
   */
  Schema, Database, DataSource, RegularElement, Family, DataSourceGroup, None
}

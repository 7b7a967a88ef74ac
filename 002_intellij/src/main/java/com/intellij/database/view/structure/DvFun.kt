/*
 * Helpers over the database tree model: a host family's presentable name is the plural name of its
 * children kind, a node is sorted into a Category by its type, and a tree layer is searched by a
 * path of display names.
 */
package com.intellij.database.view.structure

import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.families.Family
import com.intellij.database.model.families.HostFamily
import kotlin.jvm.JvmName

@get:JvmName("getFamilyPresentableName")
val HostFamily<*>.presentableName: String get() = childrenKind.getPluralPresentableName()

/**
 * Elements are tested first; any other node that is not a family, family division or data source
 * group gets Category.None.
 */
val BasicNode.category: Category
  get() = if (this is BasicElement) {
    when (this) {
      is BasicSchema -> Category.Schema
      is BasicDatabase -> Category.Database
      is BasicRoot -> Category.DataSource
      else -> Category.RegularElement
    }
  } else {
    when (this) {
      is Family<*>, is DvFamilyDivision -> Category.Family
      is DvDsGroup -> Category.DataSourceGroup
      else -> Category.None
    }
  }

/**
 * Each name selects the first child with that display name, so ("a", "b") returns child b of child
 * a; an empty path or any unmatched name gives null.
 */
fun DvTreeLayer.findNode(vararg nodeNames: String): BasicNode? {
  if (nodeNames.isEmpty()) return null
  var curr: BasicNode = root
  for (name in nodeNames) {
    curr = childrenOf(curr).find { it.displayName == name } ?: return null
  }
  return curr
}

package com.intellij.database.model.basic

import com.intellij.database.model.DasObject
import com.intellij.database.model.families.NamingFamily

/** An element of the model: it knows its parent, the family that holds it and its schema. */
interface BasicElement : BasicNode, DasObject {
  val parent: BasicElement?
  val parentFamily: NamingFamily<*>?
  val schema: BasicSchema?

  override fun getDisplayName(): String = name
}

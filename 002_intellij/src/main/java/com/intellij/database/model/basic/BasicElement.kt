package com.intellij.database.model.basic

import com.intellij.database.model.DasObject
import com.intellij.database.model.families.NamingFamily
import com.intellij.database.model.meta.BasicMetaObject

/** An element of the model: it knows its parent, the family that holds it and its schema. */
interface BasicElement : BasicNode, DasObject {
  /**
   * parent is null at the root, and model reads through parents, so only the root has to store the
   * model.
   */
  val parent: BasicElement?
  val parentFamily: NamingFamily<*>?
  val schema: BasicSchema?
  /** The description of this element's kind. */
  val metaObject: BasicMetaObject<*>
  /** The model that holds it: its root's. */
  val model: BasicModel?
    get() = parent?.model

  /**
   * An element shows under its own name in the database view.
   */
  override fun getDisplayName(): String = name
}

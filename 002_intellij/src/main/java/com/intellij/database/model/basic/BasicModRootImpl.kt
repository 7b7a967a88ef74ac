package com.intellij.database.model.basic

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.families.ModNamingFamily

/** The root of a model for a DBMS without a model of its own: its schemas, by name. */
class BasicModRootImpl : BasicModRoot() {
  /**
   * Built in the initializer, so the family exists before families or schemas is read.
   */
  override val schemas: ModNamingFamily<BasicModSchemaImpl> = family(ObjectKind.SCHEMA) { BasicModSchemaImpl() }

  /**
   * A single family: every child of this root is a schema.
   */
  override val families get() = listOf(schemas)
}

/** A schema of [BasicModRootImpl]. */
class BasicModSchemaImpl : BasicModElementImpl(ObjectKind.SCHEMA), BasicSchema {
  /**
   * Here the name on the server is the model name itself.
   */
  override val realName: String
    get() = name
}

package com.intellij.database.model.basic

import com.intellij.database.dataSource.DataScope
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.util.Version

/** The root of a model: the server, with its schemas. */
abstract class BasicModRoot : BasicModElementImpl(ObjectKind.ROOT), BasicRoot {
  var serverVersion: Version? = null
  /**
   * Set by the BasicModModel constructor; null until a model is made over this root.
   */
  override var model: BasicModel? = null
    internal set
  /**
   * allSchemas keeps only the schemas that are also a DataScope and skips the rest.
   */
  abstract val schemas: ModNamingFamily<out BasicModElementImpl>

  /** The schemas that introspection can be limited to. */
  val allSchemas: List<DataScope>
    get() = schemas.filterIsInstance<DataScope>()
}

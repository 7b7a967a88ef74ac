package com.intellij.database.dialects.hivebase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicView
import com.intellij.database.model.meta.BasicMetaId
import com.intellij.database.model.properties.CompositeText

/** A Hive view: its query, comment and table properties. */
open class HiveBaseView : BasicModElementImpl(ObjectKind.VIEW), BasicView {
  /**
   * The view's query; null until it is read.
   */
  override var sourceText: CompositeText? = null
  /** The table properties (`tblproperties`), by key. */
  var properties: Map<String, String> = emptyMap()

  companion object {
    // @JvmField so that Java reads it as a static field of HiveBaseView.
    @JvmField
    val PROPERTIES = BasicMetaId("properties")
  }
}

package com.intellij.database.model.basic

/** An element whose name can be changed. */
interface BasicModNamedElement : BasicElement {
  override var name: String
}

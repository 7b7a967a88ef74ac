package com.intellij.database.model.basic

/** An element whose name, and how it is written, can be changed. */
interface BasicModNamedElement : BasicModElement, BasicNamedElement {
  /**
   * Writable for builders and introspectors; comment is null when the object has none.
   */
  override var name: String
  override var comment: String?
  /** The name was written quoted. */
  var nameQuoted: Boolean
  /** The element was defined in SQL text. */
  var nameScripted: Boolean
  /** The name was made up, the definition having none. */
  var nameSurrogate: Boolean
}

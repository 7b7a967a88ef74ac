package com.intellij.database.model.properties.references

/** A reference to a model element by name, resolved when read. */
interface BasicReference {
  /**
   * Serialization writes only this text and reads it back as a BasicNameReference.
   */
  val name: String
}

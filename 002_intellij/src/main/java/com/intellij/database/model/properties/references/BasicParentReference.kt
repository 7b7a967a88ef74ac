package com.intellij.database.model.properties.references

/** A reference to [target] inside the element named [parentName] (a table in another schema); a null parent means the own one. */
data class BasicParentReference(val parentName: String?, val target: BasicReference) : BasicReference {
  /**
   * Named as its target; the parent takes no part in the name.
   */
  override val name: String
    get() = target.name

  companion object {
    /** Null when there is no target. */
    @JvmStatic
    fun create(parentName: String?, target: BasicReference?): BasicParentReference? =
      target?.let { BasicParentReference(parentName, it) }
  }
}

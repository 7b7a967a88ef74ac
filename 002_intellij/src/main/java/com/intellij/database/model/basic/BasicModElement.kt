package com.intellij.database.model.basic

import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.families.ModNamingFamilyImpl

/** The base of every model element. A family creates it and sets its parent; [families] holds its children. */
abstract class BasicModElement(final override val kind: ObjectKind) : BasicModNamedElement {
  override var name: String = ""
  override var parentFamily: ModNamingFamily<*>? = null
    internal set
  override val parent: BasicModElement?
    get() = (parentFamily as ModNamingFamilyImpl<*>?)?.owner
  override val dasParent: DasObject?
    get() = parent
  override val schema: BasicSchema?
    get() = this as? BasicSchema ?: parent?.schema

  /** Set by [ModFamily.handleSync] on the elements present then; those still marked at [ModFamily.cancelSync] are dropped. */
  var isSyncPending: Boolean = false
    internal set

  fun resetSyncPending() {
    isSyncPending = false
  }

  /** The child families, in display order. */
  open val families: List<ModFamily<out BasicModElement>>
    get() = emptyList()

  protected fun <T : BasicModElement> family(kind: ObjectKind, factory: () -> T): ModNamingFamily<T> =
    ModNamingFamilyImpl(this, kind, factory)

  override fun toString() = "$kind $name"
}

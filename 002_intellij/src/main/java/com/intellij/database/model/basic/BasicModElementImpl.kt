package com.intellij.database.model.basic

import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.families.ModNamingFamilyImpl
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.metaObjectOf

/** The base of every model element. A family creates it and sets its parent; [families] holds its children. */
abstract class BasicModElementImpl(final override val kind: ObjectKind) : BasicModNamedElement {
  /**
   * A new element starts with an empty name; createOrGet sets it right after creating.
   */
  override var name: String = ""
  override var comment: String? = null
  override var nameQuoted: Boolean = false
  override var nameScripted: Boolean = false
  override var nameSurrogate: Boolean = false
  /**
   * Only the family sets this, in createNewOne; parent is derived from it.
   */
  override var parentFamily: ModNamingFamily<*>? = null
    internal set
  /**
   * Every parent family is taken to be a ModNamingFamilyImpl; no family means no parent.
   */
  override val parent: BasicModElementImpl?
    get() = (parentFamily as ModNamingFamilyImpl<*>?)?.owner
  override val dasParent: DasObject?
    get() = parent
  /**
   * The nearest schema going up, this element included; null when there is none.
   */
  override val schema: BasicSchema?
    get() = this as? BasicSchema ?: parent?.schema

  /** Set by [ModFamily.handleSync] on the elements present then; those still marked at [ModFamily.cancelSync] are dropped. */
  var isSyncPending: Boolean = false
    internal set

  fun resetSyncPending() {
    isSyncPending = false
  }

  /**
   * Cached per class, so all elements of one class share one meta object.
   */
  override val metaObject: BasicMetaObject<*>
    get() = metaObjectOf(this)

  override val families: List<ModFamily<out BasicModElement>>
    get() = emptyList()

  /**
   * The new family is owned by this element, which becomes the parent of every element it creates.
   */
  protected fun <T : BasicModElementImpl> family(kind: ObjectKind, factory: () -> T): ModNamingFamily<T> =
    ModNamingFamilyImpl(this, kind, factory)

  override fun toString() = "$kind $name"
}

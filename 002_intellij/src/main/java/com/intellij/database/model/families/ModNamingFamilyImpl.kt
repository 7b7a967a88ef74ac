/*
 * Holds one kind of child of an owner in a list, in insertion order. New elements get this family
 * as parent and are appended; createOrGet reuses an exact-name match, clearing its pending mark.
 * Sync calls nest through a depth counter: only the outermost pair marks everything and then
 * removes what stayed marked.
 */
package com.intellij.database.model.families

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModArrangedElement
import com.intellij.database.model.basic.BasicModElementImpl

/** The family of [kind] children of [owner]; [factory] makes a new element. */
class ModNamingFamilyImpl<T : BasicModElementImpl>(
  val owner: BasicModElementImpl,
  val kind: ObjectKind,
  private val factory: () -> T,
) : ModNamingFamily<T>, HostFamily<T> {
  private val elements = ArrayList<T>()
  private var syncDepth = 0

  override fun getChildrenKind() = kind

  /**
   * Iterates over a copy, so the family can change during the loop.
   */
  override fun iterator(): Iterator<T> = elements.toList().iterator()

  override fun isEmpty() = elements.isEmpty()

  override fun get(name: String): T? = elements.firstOrNull { it.name == name }

  override fun get(name: String, caseSensitive: Boolean): T? = elements.firstOrNull { it.name.equals(name, !caseSensitive) }

  override fun handleSync() {
    if (syncDepth++ == 0) elements.forEach { it.isSyncPending = true }
  }

  override fun cancelSync() {
    // A cancelSync with no open handleSync does nothing.
    if (syncDepth > 0 && --syncDepth == 0) elements.removeIf { it.isSyncPending }
  }

  override fun createNewOne(): T {
    val element = factory()
    element.parentFamily = this
    elements.add(element)
    return element
  }

  override fun createOrGet(name: String): T {
    val found = get(name)
    if (found != null) {
      found.resetSyncPending()
      return found
    }
    return createNewOne().also { it.name = name }
  }

  /**
   * An element that has no position just gets found or created by name.
   */
  override fun renewAt(position: Short, name: String): T =
    createOrGet(name).also { (it as? BasicModArrangedElement)?.position = position }
}

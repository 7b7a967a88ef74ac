package com.intellij.database.model.properties

/** The privileges granted on an object or a server, as an immutable list. */
class Grants<T> private constructor(private val items: List<T>) : Iterable<T> {
  /**
   * The list is a copy made by toList in with, so later changes to the caller's list don't show
   * here.
   */
  override fun iterator() = items.iterator()

  /** Grants holding exactly [newItems]. */
  fun with(newItems: List<T>): Grants<T> = Grants(newItems.toList())

  enum class State { GRANT, GRANT_WITH_GRANT_OPTION }

  companion object {
    @JvmStatic
    fun <T> empty(): Grants<T> = Grants(emptyList())
  }
}

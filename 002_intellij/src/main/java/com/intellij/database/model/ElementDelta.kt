package com.intellij.database.model

/** A pair of counterparts: an element as it is ([from], none when it is new) and as it is to become ([to], none when dropped). */
data class ElementDelta<E>(val from: E?, val to: E?) {
  companion object {
    /**
     * Static form for Java callers; both sides may be null.
     */
    @JvmStatic
    fun <E> create(from: E?, to: E?): ElementDelta<E> = ElementDelta(from, to)
  }
}

package com.intellij.database.script

import com.intellij.database.model.properties.CompositeText

/** A text with its fragments; offsets are those of [text]. */
class SimpleCompositeText(override val text: CharSequence, override val fragments: List<CompositeText.Fragment>) : CompositeText {
  /** A text that is one fragment of [kind]. */
  constructor(text: String, kind: CompositeText.Kind) : this(text, listOf(Fragment(text, kind, 0, text.length)))

  /** Fragments [s] to [e] (exclusive) of [base]. */
  constructor(base: CompositeText, s: Int, e: Int) : this(base.text, base.fragments.subList(s, e))

  override fun subFragments(s: Int, e: Int): CompositeText = SimpleCompositeText(this, s, e)

  override fun toString() = text.toString()

  private class Fragment(
    private val whole: CharSequence,
    override val kind: CompositeText.Kind,
    override val begin: Int,
    override val end: Int,
  ) : CompositeText.Fragment {
    override val text: CharSequence
      get() = whole.subSequence(begin, end)
    override val error: String?
      get() = null
  }
}

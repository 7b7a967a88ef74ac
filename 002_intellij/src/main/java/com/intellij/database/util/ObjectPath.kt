package com.intellij.database.util

import com.intellij.database.model.ObjectKind

/** The path of an object from the root: each step a name and a kind. */
class ObjectPath private constructor(@JvmField val parent: ObjectPath?, @JvmField val name: String, @JvmField val kind: ObjectKind) {
  fun append(name: String, kind: ObjectKind) = ObjectPath(this, name, kind)

  fun getName(): String = name

  /** The nearest path of that kind among this one (unless [strict]) and its parents. */
  fun findParent(kind: ObjectKind, strict: Boolean): ObjectPath? {
    // strict starts at the parent, so this path itself is never returned.
    var path = if (strict) parent else this
    // Kinds are compared by identity; null when no step has that kind.
    while (path != null && path.kind !== kind) path = path.parent
    return path
  }

  /** The names joined by dots, e.g. {@code shop.book.title}. */
  val displayName: String
    get() = if (parent == null) name else parent.displayName + "." + name

  override fun toString() = displayName

  /** The stored form: `kind:name` steps from the root, separated by `/`; `/` and `\\` in a name escaped with `\\`. */
  fun serialize(): String {
    // Backslashes are escaped first so the ones added for / are not doubled; a/b gives a\/b. A
    // colon needs no escape, since deserialize splits at the first colon only.
    val step = kind.name() + ":" + name.replace("\\", "\\\\").replace("/", "\\/")
    return if (parent == null) step else parent.serialize() + "/" + step
  }

  /**
   * Kind and name are checked before recursing into the parents.
   */
  override fun equals(other: Any?): Boolean = other is ObjectPath && kind === other.kind && name == other.name && parent == other.parent

  /**
   * Kind is left out; equal paths still hash alike.
   */
  override fun hashCode(): Int = (parent?.hashCode() ?: 0) * 31 + name.hashCode()

  companion object {
    @JvmStatic
    fun create(name: String, kind: ObjectKind) = ObjectPath(null, name, kind)

    /** Reads a stored path; a step of no known kind is an error. */
    @JvmStatic
    fun deserialize(text: String): ObjectPath {
      val steps = ArrayList<String>()
      val sb = StringBuilder()
      var i = 0
      while (i < text.length) {
        val c = text[i]
        // A backslash takes the next character as it is; a trailing lone backslash stays as a
        // character.
        if (c == '\\' && i + 1 < text.length) sb.append(text[++i])
        else if (c == '/') { steps.add(sb.toString()); sb.setLength(0) }
        else sb.append(c)
        i++
      }
      // The last step has no trailing /. Empty text gives one empty step, which fails for having
      // no kind.
      steps.add(sb.toString())
      var path: ObjectPath? = null
      for (step in steps) {
        val colon = step.indexOf(':')
        val kind = (if (colon < 0) null else ObjectKind.byName(step.substring(0, colon)))
                   ?: throw IllegalArgumentException("Not an object path: $text")
        // The name is everything after the first colon and may hold further colons.
        path = ObjectPath(path, step.substring(colon + 1), kind)
      }
      // Never null: there is always at least one step.
      return path!!
    }
  }
}

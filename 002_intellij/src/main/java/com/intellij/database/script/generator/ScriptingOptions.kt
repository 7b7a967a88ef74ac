package com.intellij.database.script.generator

/** An option of the script generator, and the value it has when none is set. */
class ScriptingOption<T>(val name: String, val defaultValue: T) {
  /**
   * Prints as its name, not as its default value.
   */
  override fun toString() = name
}

/** The options a script can be made with. */
object ScriptingOptionStatic {
  /** Each definition in a statement of one line. */
  @JvmField
  val USE_COMPACT_DEFINITION = ScriptingOption("Compact definitions", false)

  /** The users' grants on the objects scripted with them (the MySQL family's producers here script none). */
  @JvmField
  val USER_GRANTS = ScriptingOption("User grants", false)

  /** A sequence made at its current value rather than at its start (the MySQL family's producers here script none). */
  @JvmField
  val CONSIDER_CURRENT_SEQUENCE_VALUE = ScriptingOption("Current sequence values", false)
}

/** The values of the options; an option not among [values] has its default. */
interface ScriptingOptions {
  val values: Map<ScriptingOption<*>, Any?>

  operator fun <T> get(option: ScriptingOption<T>): T
}

/**
 * ScriptingOption does not override equals, so keys match by identity: two options with the same
 * name are different keys.
 */
class CustomScriptingOptions(override val values: Map<ScriptingOption<*>, Any?>) : ScriptingOptions {
  /**
   * An option present with a null value yields null, not its default. The cast is unchecked, so a
   * value of the wrong type fails only where the caller uses it.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T> get(option: ScriptingOption<T>): T = if (option in values) values[option] as T else option.defaultValue
}

/*
 * Keeps settings as strings in the application's PropertiesComponent, each under "key.name", and
 * provides Int and Boolean delegates that read and write them; a missing or unparseable string
 * reads as the delegate's default.
 */
package com.jetbrains.clones.configuration

import com.intellij.ide.util.PropertiesComponent
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Settings kept in the application's settings store, each value under the key plus the property name.
 */
open class PersistentIdeaSettings(val key: String) {
  internal fun getStoredValue(name: String): String? = PropertiesComponent.getInstance().getValue("$key.$name")

  internal fun setStoredValue(name: String, value: String) {
    PropertiesComponent.getInstance().setValue("$key.$name", value)
  }
}

class IntProperty(private val default: Int) : ReadWriteProperty<PersistentIdeaSettings, Int> {
  /**
   * With key "dup", property windowSize lives under "dup.windowSize"; a stored "abc" fails
   * toIntOrNull and gives the default.
   */
  override fun getValue(thisRef: PersistentIdeaSettings, property: KProperty<*>): Int =
    thisRef.getStoredValue(property.name)?.toIntOrNull() ?: default

  override fun setValue(thisRef: PersistentIdeaSettings, property: KProperty<*>, value: Int) {
    thisRef.setStoredValue(property.name, value.toString())
  }
}

class BooleanProperty(private val default: Boolean) : ReadWriteProperty<PersistentIdeaSettings, Boolean> {
  /**
   * toBooleanStrictOrNull accepts only "true" and "false" exactly; any other text, such as "yes"
   * or "True", gives the default.
   */
  override fun getValue(thisRef: PersistentIdeaSettings, property: KProperty<*>): Boolean =
    thisRef.getStoredValue(property.name)?.toBooleanStrictOrNull() ?: default

  override fun setValue(thisRef: PersistentIdeaSettings, property: KProperty<*>, value: Boolean) {
    thisRef.setStoredValue(property.name, value.toString())
  }
}

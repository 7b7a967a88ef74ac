/*
 * Holds per-language duplicate-index settings, persisted under a key built from the language name:
 * window size, three anonymization switches and an enable flag. Indexing and all anonymization are
 * off by default.
 */
package com.jetbrains.clones.languagescope.xml

import com.jetbrains.clones.configuration.DuplicateIndexConfiguration
import com.jetbrains.clones.configuration.PersistentIdeaSettings
import com.jetbrains.clones.configuration.BooleanProperty
import com.jetbrains.clones.configuration.IntProperty

class XmlIndexConfiguration(val language: String): PersistentIdeaSettings("duplicate.index.options.$language"), DuplicateIndexConfiguration {
  override var windowSize: Int by IntProperty(5)
  var anonymizeAttributes by BooleanProperty(false)
  var anonymizeNames by BooleanProperty(false)
  var anonymizeText by BooleanProperty(false)

  /**
   * Enables indexing for this language
   */
  private var enabledLanguage by BooleanProperty(false)

  /**
   * isEnabled and setEnabled only read and write the private enabledLanguage property.
   */
  override fun isEnabled(): Boolean = enabledLanguage

  override fun setEnabled(enabled: Boolean) {
    enabledLanguage = enabled
  }
}

package com.jetbrains.clones.languagescope.xml

import java.util.ResourceBundle

/**
 * Messages of the XML duplicate scope.
 */
object XmlDuplicatesDetectionBundle {
  private const val BUNDLE = "messages.XmlDuplicatesDetectionBundle"

  /**
   * The bundle is looked up on every call. An unknown key throws MissingResourceException.
   */
  fun message(key: String): String = ResourceBundle.getBundle(BUNDLE).getString(key)
}

/*
 * Shows an XmlIndexConfiguration's options as an enable check box, a window-size spinner and three
 * anonymization check boxes, and moves values between these controls and the configuration.
 * createComponent stacks them in one column and calls reset, so the controls start from the stored
 * values. isModified compares each control with its field, apply writes every control into the
 * configuration, and reset reads them back. The controls are built once per instance, so each
 * createComponent call places the same control objects.
 */
package com.jetbrains.clones.languagescope.xml

import com.intellij.openapi.options.Configurable
import java.awt.GridLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel

/**
 * Settings page for a language's duplicate index options.
 */
class XMLDuplicateConfigurable(private val languageName: String, private val configuration: XmlIndexConfiguration) : Configurable {
  private val enabled = JCheckBox(XmlDuplicatesDetectionBundle.message("duplicate.settings.index.enabled"))
  /**
   * The spinner allows 1 to 1000 in steps of 1; SpinnerNumberModel throws IllegalArgumentException
   * when the stored windowSize lies outside that range.
   */
  private val windowSize = JSpinner(SpinnerNumberModel(configuration.windowSize, 1, 1000, 1))
  private val anonymizeAttributes = JCheckBox(XmlDuplicatesDetectionBundle.message("duplicate.settings.index.anonymize.attributes"))
  private val anonymizeNames = JCheckBox(XmlDuplicatesDetectionBundle.message("duplicate.settings.index.anonymize.names"))
  private val anonymizeText = JCheckBox(XmlDuplicatesDetectionBundle.message("duplicate.settings.index.anonymize.text"))

  override fun getDisplayName(): String = languageName

  override fun createComponent(): JComponent {
    // A one-row, two-column grid puts the label beside the spinner.
    val windowSizeRow = JPanel(GridLayout(1, 2))
    windowSizeRow.add(JLabel(XmlDuplicatesDetectionBundle.message("duplicate.settings.index.window.size")))
    windowSizeRow.add(windowSize)
    // Zero rows with one column lets GridLayout add a row per component, so the five entries stack
    // vertically.
    val panel = JPanel(GridLayout(0, 1))
    listOf(enabled, windowSizeRow, anonymizeAttributes, anonymizeNames, anonymizeText).forEach { panel.add(it) }
    reset()
    return panel
  }

  override fun isModified(): Boolean {
    // windowSize.value is a boxed value, so the comparison with the Int field uses equals: a
    // spinner value of 5 and a stored 5 count as unchanged.
    return enabled.isSelected != configuration.isEnabled() ||
           windowSize.value != configuration.windowSize ||
           anonymizeAttributes.isSelected != configuration.anonymizeAttributes ||
           anonymizeNames.isSelected != configuration.anonymizeNames ||
           anonymizeText.isSelected != configuration.anonymizeText
  }

  override fun apply() {
    configuration.setEnabled(enabled.isSelected)
    // The cast holds because the model was built from Int bounds and step, so its values are
    // Integers.
    configuration.windowSize = windowSize.value as Int
    configuration.anonymizeAttributes = anonymizeAttributes.isSelected
    configuration.anonymizeNames = anonymizeNames.isSelected
    configuration.anonymizeText = anonymizeText.isSelected
  }

  override fun reset() {
    enabled.isSelected = configuration.isEnabled()
    windowSize.value = configuration.windowSize
    anonymizeAttributes.isSelected = configuration.anonymizeAttributes
    anonymizeNames.isSelected = configuration.anonymizeNames
    anonymizeText.isSelected = configuration.anonymizeText
  }
}

/*
 * Builds the editing form of one element and binds each of its fields to a model from the model
 * controller, so that typing in a field goes through `DbEditorModelController.update` into the
 * element of the edited model. Fields and models meet through identities from the same matcher, so
 * a field made for a column found in the table and one made for a new column are keyed alike. The
 * form lays out one labelled row per property in a `GridBagLayout`, and each column takes three
 * cells of a three-wide grid.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.database.Dbms
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModTable
import com.intellij.database.model.basic.BasicView
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementMatcher
import com.intellij.database.schemaEditor.ElementMatcherImpl
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.state.DbTextModelState
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.GridLayout
import java.awt.Insets
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * The editor of a dialog: the elements of the edited model ([actualOwner]) that its fields change through their
 * models, in a data source of the project.
 */
class DbEditorController(val project: Project, private val dataSource: RawDataSource, private val matcherImpl: ElementMatcherImpl) {
  val matcher: ElementMatcher
    get() = matcherImpl
  /**
   * Every `findOrCreate` here and in the model controller goes to the target owner, so new
   * elements are made in the edited copy and never in the original model.
   */
  val actualOwner: ElementOwner
    get() = matcherImpl.targetOwner
  val modelController = DbEditorModelController(this)
  val dbms: Dbms
    get() = dataSource.dbms

  /** The data source the element is in, as the project's PSI shows it. */
  fun getDataSource(id: ElementIdentity<*>): DbDataSource? = DbPsiFacade.getInstance(project).findDataSource(dataSource.uniqueId)

  /** The form of the element [root]: its name, comment, columns (with a button for a new one) and source, as it has them. */
  fun createEditor(root: ElementIdentity<*>): DbVisualEditor<*> = ObjectForm(root)

  private inner class ObjectForm(private val root: ElementIdentity<*>) : DbVisualEditor<Any> {
    private val panel = JPanel(GridBagLayout())
    private val columns = JPanel(GridLayout(0, 3, 4, 2))
    // The next free `GridBagLayout` row. Each call of `row` takes one.
    private var rows = 0
    // The first text field made, given the focus when the form opens. Fragment fields never set
    // it.
    private var first: JComponent? = null

    init {
      // When the edited model has no element for `root`, this makes it and any parents it lacks
      // before a field reads a property. It throws `IllegalArgumentException` when no family can
      // hold it.
      val element = actualOwner.findOrCreate(root)
      row("Name", textField(root, "name"))
      if (element !is BasicView) row("Comment", textField(root, "comment"))
      if (element is BasicModTable) {
        // Each existing column is identified through the matcher, so its identity is the one later
        // used as the key of its models.
        element.columns.forEach { addColumn(matcherImpl.identify(it)) }
        row("Columns", columns)
        row("", JButton("Add column").apply {
          name = "add-column"
          addActionListener { addColumn(newColumn(element)) }
        })
      }
      if (element is BasicModSourceAware) {
        // The state passed here must be the model's current one: `DbAdvancedTextEditor` finds the
        // model by comparing states with `===`.
        val source = DbSqlBigEditor(this@DbEditorController, modelController.getModel(root, "sourceText").state)
        row("Source", source.component.apply { name = "source"; preferredSize = Dimension(480, 160) }, source.isVertical)
      }
    }

    override fun getComponent(): JComponent = panel

    override fun getPreferredFocusComponent(): JComponent? = first

    private fun row(label: String, field: JComponent, vertical: Boolean = false) {
      // `GridBagLayout` keeps a copy of the constraints it is given, so changing `c` after the
      // label is added does not move the label.
      val c = GridBagConstraints().apply { gridy = rows++; anchor = GridBagConstraints.NORTHWEST; insets = Insets(2, 4, 2, 4) }
      panel.add(JLabel(label), c)
      // Only a vertical row gets vertical weight, so only such an editor grows when the dialog is
      // taller.
      panel.add(field, c.apply { gridx = 1; weightx = 1.0; weighty = if (vertical) 1.0 else 0.0; fill = GridBagConstraints.BOTH })
    }

    /** A row of the column's name, type and default. */
    private fun addColumn(id: ElementIdentity<*>) {
      // Each column takes three cells, so with two column rows shown, 6 components give n = 2 and
      // names such as `column.2.name`.
      val n = columns.componentCount / 3
      // Asking for the name model of a new identity makes the column in the edited table through
      // `findOrCreate`.
      columns.add(textField(id, "name").apply { name = "column.$n.name" })
      val type = modelController.getModel(id, "dasType")
      columns.add(fragmentField(type, createTypeEditorField(type)).apply { name = "column.$n.type" })
      val default = modelController.getModel(id, "defaultExpression")
      columns.add(fragmentField(default, createExpressionEditorField(default)).apply { name = "column.$n.default" })
      // Lays out the added cells, since the form may already be shown.
      panel.revalidate()
    }

    private fun newColumn(table: BasicModTable): ElementIdentity<*> {
      // The search starts after the rows already shown. With 2 rows it tries `column_3`, then
      // `column_4` when the table has a `column_3`, and so on.
      val name = generateSequence(columns.componentCount / 3 + 1) { it + 1 }.map { "column_$it" }.first { table.columns[it] == null }
      // The `!!` throws when the root's kind has no column kind among its children.
      return matcherImpl.identity(root, BasicMetaUtils.findChild(root.metaObject, ObjectKind.COLUMN)!!, name)
    }

    private fun textField(id: ElementIdentity<*>, property: String): JTextField {
      val model = modelController.getModel(id, property)
      return JTextField(model.state.text, 24).apply {
        name = property
        // Insertions and removals each push the whole text. Attribute changes do not alter the
        // text, so they are ignored. `update` returns early when the text is unchanged.
        document.addDocumentListener(object : DocumentListener {
          override fun insertUpdate(e: DocumentEvent) = modelController.update(model, text)
          override fun removeUpdate(e: DocumentEvent) = modelController.update(model, text)
          override fun changedUpdate(e: DocumentEvent) {}
        })
        if (first == null) first = this
      }
    }

    private fun fragmentField(model: DbEditorModel<out DbTextModelState>, field: EditorTextField): EditorTextField {
      // The text is set before the listener is added, so the initial text is not sent back to the
      // model.
      field.text = model.state.text
      field.addDocumentListener { modelController.update(model, field.text) }
      initCompletion(model, field)
      setCompletionContext(model, field)
      return field
    }
  }
}

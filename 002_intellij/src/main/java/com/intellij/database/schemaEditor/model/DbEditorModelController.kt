package com.intellij.database.schemaEditor.model

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.model.serialization.setStored
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.model.state.DbTextModelState
import com.intellij.database.schemaEditor.ui.DbEditorController
import com.intellij.database.script.SimpleCompositeText
import com.intellij.database.types.DasType
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The models of an editor, one a property of an element, with the element's text as their first state. A change goes
 * into the element in the edited model and then to the listeners; the changed properties of each element are kept.
 */
class DbEditorModelController(private val controller: DbEditorController) {
  /**
   * One model per element and property, kept for the controller's life, so forms rebuilt later
   * share the same states.
   */
  private val models = LinkedHashMap<Pair<ElementIdentity<*>, String>, DbEditorModel<DbTextModelState>>()
  /**
   * Elements are kept in the order first changed, and each element's properties likewise.
   */
  private val changed = LinkedHashMap<ElementIdentity<*>, MutableMap<String, DbTextModelState>>()
  /**
   * Copy-on-write, so a listener added during a notification does not disturb the loop.
   */
  private val listeners = CopyOnWriteArrayList<DbEditorModelListener>()

  fun getModel(identity: ElementIdentity<*>, property: String): DbEditorModel<DbTextModelState> = models.getOrPut(identity to property) {
    // The first state is the element's current text. findOrCreate makes the element in the copy if
    // it is new.
    DbEditorModel(controller, identity, property, DbTextModelState(textOf(controller.actualOwner.findOrCreate(identity), property)))
  }

  /** The model whose state is [state]. */
  @Suppress("UNCHECKED_CAST")
  fun <S> findModel(state: S): DbEditorModel<S> = models.values.first { it.state === state } as DbEditorModel<S>

  /** The properties of the element that the editor changed, with their states; null when it changed none. */
  fun getObjectModelState(identity: ElementIdentity<*>): Map<String, DbTextModelState>? = changed[identity]

  fun addListener(listener: DbEditorModelListener) {
    listeners += listener
  }

  /** Gives the model's property the text: the model gets a new state, the element the value. */
  fun update(model: DbEditorModel<out DbTextModelState>, text: String) {
    // The same text makes no new state and notifies nobody.
    if (model.state.text == text) return
    val state = DbTextModelState(text)
    @Suppress("UNCHECKED_CAST")
    (model as DbEditorModel<DbTextModelState>).state = state
    // Written into the edited copy, so whatever reads the copy sees the new value.
    setText(controller.actualOwner.findOrCreate(model.identity) as BasicModElement, model.property, text)
    changed.getOrPut(model.identity) { LinkedHashMap() }[model.property] = state
    // Listeners run last, after the state, the element and the change record all hold the text.
    listeners.forEach { it.modified(model) }
  }
}

/**
 * A missing property or a null value gives an empty text; a type gives its specification.
 */
private fun textOf(element: BasicElement, property: String): String = when (val value = element.metaObject.findProperty(property)?.get(element)) {
  null -> ""
  is CompositeText -> value.text.toString()
  is DasType -> value.specification
  else -> value.toString()
}

/** Sets the property from its text: none for an empty text where the property may be null. */
private fun setText(element: BasicModElement, property: String, text: String) {
  // An unknown property name fails with this message.
  val meta = element.metaObject.findProperty(property) ?: throw IllegalArgumentException("${element.kind} has no $property")
  when {
    // An empty text clears only a nullable property; a non-null property stores the empty text.
    text.isEmpty() && meta.type.isMarkedNullable -> meta.set(element, null)
    // The whole text becomes one original-text fragment.
    meta.type.classifier == CompositeText::class -> meta.set(element, SimpleCompositeText(text, CompositeText.Kind.ORIGINAL_TEXT))
    else -> element.setStored(property, text)
  }
}

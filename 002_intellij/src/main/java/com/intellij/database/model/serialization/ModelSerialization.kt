package com.intellij.database.model.serialization

import com.intellij.database.Dbms
import com.intellij.database.dataSource.srcStorage.DbSrcModelStorageService
import com.intellij.database.dataSource.srcStorage.PersistentMarkup
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.families.HostFamily
import com.intellij.database.model.families.ModFamily
import com.intellij.database.model.meta.metaObjectOf
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.model.properties.DataTypeFactory
import com.intellij.database.model.properties.Grants
import com.intellij.database.model.properties.references.BasicNameReference
import com.intellij.database.model.properties.references.BasicReference
import com.intellij.database.types.DasType
import com.intellij.database.types.DasUnresolvedTypeReference
import com.intellij.database.util.TreePattern
import com.intellij.database.util.Version
import com.thoughtworks.xstream.io.HierarchicalStreamReader
import com.thoughtworks.xstream.io.HierarchicalStreamWriter
import com.thoughtworks.xstream.io.xml.JDomReader
import com.thoughtworks.xstream.io.xml.JDomWriter
import org.jdom.Element
import java.math.BigInteger
import java.util.BitSet
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor

/** How a value kept as text (an attribute) is read back, by the property's type; other values are child nodes. */
private val scalars: Map<KClass<*>, (String) -> Any> = mapOf(
  String::class to { s: String -> s },
  Boolean::class to { s: String -> s.toBoolean() },
  Int::class to { s: String -> s.toInt() },
  Short::class to { s: String -> s.toShort() },
  Long::class to { s: String -> s.toLong() },
  BigInteger::class to { s: String -> BigInteger(s) },
  Version::class to { s: String -> Version.parse(s) },
  ObjectKind::class to { s: String -> ObjectKind.byName(s)!! },
  BitSet::class to { s: String -> BitSet().apply { s.split(',').filter { it.isNotEmpty() }.forEach { set(it.toInt()) } } },
  DasType::class to { s: String -> DasUnresolvedTypeReference.of(DataTypeFactory.of(s)) },
  BasicReference::class to { s: String -> BasicNameReference(s) },
  BasicNameReference::class to { s: String -> BasicNameReference(s) },
)

/**
 * Writes a data source's model as a `database-model` node; a data source with no model writes nothing. Each element is
 * a node named by its kind, holding the properties that differ from a new element's and then its children; only the
 * schemas that [scope] selects are written when there is one.
 */
fun serialize(model: BasicModModel?, writer: HierarchicalStreamWriter, scope: TreePattern?) {
  // No model means no node at all, not an empty one.
  if (model == null) return
  writer.startNode("database-model")
  // deserialize reads this first to pick the model, so it must be a name Dbms.byName knows.
  writer.addAttribute("dbms", model.dbms.name)
  // The root is the node's only child; deserialize reads just the first one.
  writeElement(writer, model.root, scope)
  writer.endNode()
}

/**
 * Reads a `database-model` node into the model [factory] gives for its DBMS; what that model held is dropped first.
 */
fun deserialize(reader: HierarchicalStreamReader, factory: ModelFactory, name: String): BasicModModel {
  // An unknown DBMS fails here, before any model is made.
  val dbms = Dbms.byName(reader.getAttribute("dbms")) ?: throw IllegalArgumentException("The stored model of '$name' names no known DBMS")
  val model = factory.createModel(dbms)
  val root = model.root
  root.families.forEach { it.handleSync(); it.cancelSync() }
  // Defaults first, because writeElement leaves out every property equal to its default.
  metaObjectOf(root).properties.forEach { it.set(root, it.defaultValue) }
  if (reader.hasMoreChildren()) {
    reader.moveDown()
    readElement(reader, root)
    reader.moveUp()
  }
  return model
}

/** A copy of the model: it written and read back into a new model. */
fun copyModel(model: BasicModModel): BasicModModel {
  val node = Element("copy")
  serialize(model, JDomWriter(node), null)
  return deserialize(JDomReader(node.getChild("database-model")), DbSrcModelStorageService.getInstance().createFactory(null, null), "copy")
}

/** The family of [kind] children of this element, when it has one. */
internal fun BasicModElement.familyOf(kind: ObjectKind): ModFamily<out BasicModElement>? =
  families.firstOrNull { (it as HostFamily<*>).childrenKind == kind }

/** Sets the stored property [name] from its text; an element without that property or a null text is left alone. */
internal fun BasicModElement.setStored(name: String, text: String?) {
  // An attribute with no matching property is skipped rather than failing the read.
  val property = metaObjectOf(this).findProperty(name) ?: return
  if (text != null) property.set(this, decode(text, property.type))
}

private fun writeElement(writer: HierarchicalStreamWriter, e: BasicModElement, scope: TreePattern?) {
  val meta = metaObjectOf(e)
  // Blanks become '-' in node names, e.g. a kind "a b" gives node "a-b"; readElement turns them
  // back.
  writer.startNode(e.kind.name().replace(' ', '-'))
  // Null values and values equal to the default are not written, so the file holds only
  // differences.
  val stored = meta.properties.mapNotNull { p -> p.get(e)?.takeUnless { sameValue(it, p.defaultValue) }?.let { p to it } }
  // Every attribute must come before the first child node, so scalars get a pass of their own
  // first.
  for ((p, value) in stored) if (isScalar(p.type)) writer.addAttribute(p.name, encode(value))
  for ((p, value) in stored) if (!isScalar(p.type)) writeNode(writer, p.name, value, p.type)
  for (family in e.families) {
    for (c in family) {
      // With no scope every schema is written; otherwise only the schemas it holds, each with its
      // subtree.
      if (c !is BasicSchema || scope?.containsSchema(c.name) != false) writeElement(writer, c, scope)
    }
  }
  writer.endNode()
}

private fun readElement(reader: HierarchicalStreamReader, e: BasicModElement) {
  val meta = metaObjectOf(e)
  for (i in 0 until reader.attributeCount) e.setStored(reader.getAttributeName(i), reader.getAttribute(i))
  while (reader.hasMoreChildren()) {
    reader.moveDown()
    // A node name is tried as a property before a child kind; a kind with no family here is
    // skipped, subtree and all.
    val property = meta.findProperty(reader.nodeName)
    val kind = ObjectKind.byName(reader.nodeName.replace('-', ' '))
    if (property != null) property.set(e, readNode(reader, property.type))
    else if (kind != null) e.familyOf(kind)?.let { readElement(reader, it.createNewOne()) }
    reader.moveUp()
  }
}

/**
 * Iterables compare by items in order, so an empty Grants equals an empty list default.
 */
private fun sameValue(a: Any, b: Any?) = a == b || a is Iterable<*> && b is Iterable<*> && a.toList() == b.toList()

/**
 * Enums count as scalars even though the map does not list them.
 */
private fun isScalar(type: KType): Boolean = (type.classifier as KClass<*>).let { it in scalars || it.java.isEnum }

private fun decode(text: String, type: KType): Any {
  val c = type.classifier as KClass<*>
  // Enum text must match a constant's name exactly, or first throws; any other type must be in
  // scalars, or getValue throws.
  return if (c.java.isEnum) c.java.enumConstants.first { (it as Enum<*>).name == text } else scalars.getValue(c)(text)
}

/**
 * The inverse of decode; e.g. a BitSet holding 1, 4 and 7 gives "1,4,7", and an empty one gives
 * "", which reads back empty.
 */
private fun encode(value: Any): String = when (value) {
  is DasType -> value.specification
  is BasicReference -> value.name
  is BitSet -> value.stream().toArray().joinToString(",")
  is Enum<*> -> value.name
  else -> value.toString()
}

/** A structured value: a text with its fragments (kind code and end each), a collection of items, or a value's fields. */
private fun writeNode(writer: HierarchicalStreamWriter, name: String, value: Any, type: KType) {
  writer.startNode(name)
  when (value) {
    is CompositeText -> {
      // Code, then end: a kind 'k' ending at 12 gives "k12"; readNode takes one character as the
      // code and the rest as the end.
      writer.addAttribute("fragments", value.fragments.joinToString(",") { "${it.kind.code}${it.end}" })
      writer.setValue(value.text.toString())
    }
    is Iterable<*> -> for (item in value) {
      writer.startNode("item")
      // A null item writes an empty node; in a scalar list it reads back as null.
      if (item != null && isScalar(type.arguments[0].type!!)) writer.addAttribute("value", encode(item))
      else if (item != null) writeFields(writer, item)
      writer.endNode()
    }
    else -> writeFields(writer, value)
  }
  writer.endNode()
}

private fun readNode(reader: HierarchicalStreamReader, type: KType): Any {
  val c = type.classifier as KClass<*>
  if (c == CompositeText::class) {
    val builder = PersistentMarkup.Builder()
    for (f in reader.getAttribute("fragments").split(',').filter { it.isNotEmpty() }) {
      builder.add(CompositeText.Kind.of(f[0])!!, f.substring(1).toInt(), null)
    }
    return builder.build(reader.value)
  }
  // Anything that is not a collection is rebuilt through its primary constructor.
  if (!c.isSubclassOf(Iterable::class)) return readFields(reader, c)
  val itemType = type.arguments[0].type!!
  val items = ArrayList<Any?>()
  while (reader.hasMoreChildren()) {
    reader.moveDown()
    items.add(if (isScalar(itemType)) reader.getAttribute("value")?.let { decode(it, itemType) } else readFields(reader, itemType.classifier as KClass<*>))
    reader.moveUp()
  }
  // Sets keep the read order, Grants are rebuilt through with, and any other collection comes back
  // as an ArrayList.
  return when (c) {
    Set::class -> LinkedHashSet(items)
    Grants::class -> Grants.empty<Any?>().with(items)
    else -> items
  }
}

/** The value's constructor parameters, each as an attribute. */
private fun writeFields(writer: HierarchicalStreamWriter, value: Any) {
  // Only constructor parameters are written; a null value writes no attribute.
  for (p in value::class.primaryConstructor!!.parameters) {
    value::class.memberProperties.first { it.name == p.name }.getter.call(value)?.let { writer.addAttribute(p.name!!, encode(it)) }
  }
}

private fun readFields(reader: HierarchicalStreamReader, c: KClass<*>): Any {
  val constructor = c.primaryConstructor!!
  // An absent attribute lets an optional parameter take its default; a required one is passed
  // null.
  val args = constructor.parameters.filter { reader.getAttribute(it.name) != null || !it.isOptional }
    .associateWith { p -> reader.getAttribute(p.name)?.let { decode(it, p.type) } }
  return constructor.callBy(args)
}

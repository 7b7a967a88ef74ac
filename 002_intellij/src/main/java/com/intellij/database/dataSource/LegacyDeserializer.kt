package com.intellij.database.dataSource

import com.intellij.database.Dbms
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.families.ModNamingFamily
import com.intellij.database.model.serialization.familyOf
import com.intellij.database.model.serialization.setStored
import com.thoughtworks.xstream.io.HierarchicalStreamReader

/**
 * Reads the model of the old storage format (`table`, `procedure` and `schema` tags right under the data source), one
 * tag a call, into the model the factory gives (the data source's, so the tags add up):
 * `<schema name="S"/>`, `<table name="T" schema="S" type="TABLE|VIEW" remarks="..">` with
 * `<column name="C" sqlType="int(11)" nullable="false" def="0" remarks=".."/>` children, and
 * `<procedure name="P" schema="S" type="FUNCTION|PROCEDURE"/>`. A kind the model has no family for is passed over.
 */
object LegacyDeserializer {
  @JvmStatic
  fun deserialize(reader: HierarchicalStreamReader, factory: ModelFactory, dbms: Dbms?): BasicModModel {
    // With no dbms, the model is created for Dbms.UNKNOWN.
    val model = factory.createModel(dbms ?: Dbms.UNKNOWN)
    val isSchema = reader.nodeName == "schema"
    // A schema tag names itself, while table and procedure tags name their schema; without the
    // attribute the empty name is used.
    val schema = model.root.schemas.createOrGet(reader.getAttribute(if (isSchema) "name" else "schema") ?: "")
    // Upper-cased, so type="view" also makes a view; any other type, or none, makes a table.
    val type = reader.getAttribute("type")?.uppercase()
    when (reader.nodeName) {
      "table" -> child(schema, if (type == "VIEW") ObjectKind.VIEW else ObjectKind.TABLE, reader)?.let { table ->
        var position = 0
        while (reader.hasMoreChildren()) {
          // Every moveDown is paired with a moveUp, also for tags that are not columns, so the
          // reader is back at the table level each round.
          reader.moveDown()
          if (reader.nodeName == "column") child(table, ObjectKind.COLUMN, reader)?.apply {
            setStored("position", (++position).toString())
            setStored("dasType", reader.getAttribute("sqlType"))
            // Inverted: nullable="false" gives notNull "true", any other value gives "false", and
            // no attribute passes null.
            setStored("notNull", reader.getAttribute("nullable")?.let { (it == "false").toString() })
            setStored("defaultExpression", reader.getAttribute("def"))
          }
          reader.moveUp()
        }
      }
      "procedure" -> child(schema, ObjectKind.ROUTINE, reader)?.setStored("routineKind", type ?: "PROCEDURE")
    }
    // the caller goes on with the next tag under the data source
    reader.moveUp()
    return model
  }

  /** The [kind] child named by the tag, found again or created, with its remarks; null when [parent] holds no such kind. */
  private fun child(parent: BasicModElement, kind: ObjectKind, reader: HierarchicalStreamReader): BasicModElement? {
    val family = parent.familyOf(kind) as? ModNamingFamily<*> ?: return null
    return (family.createOrGet(reader.getAttribute("name") ?: "") as BasicModElement).apply { setStored("comment", reader.getAttribute("remarks")) }
  }
}

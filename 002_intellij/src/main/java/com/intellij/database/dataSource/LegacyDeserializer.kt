package com.intellij.database.dataSource

import com.intellij.database.Dbms
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.basic.BasicModModel
import com.thoughtworks.xstream.io.HierarchicalStreamReader

/**
 * Reads the model of the old storage format (`table`, `procedure` and `schema` tags right under the data source).
 */
object LegacyDeserializer {
  @JvmStatic
  fun deserialize(reader: HierarchicalStreamReader, factory: ModelFactory, dbms: Dbms?): BasicModModel {
    throw UnsupportedOperationException("a model in the old '${reader.nodeName}' format cannot be read in this build")
  }
}

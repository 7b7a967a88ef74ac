package com.intellij.database.model.serialization

import com.intellij.database.model.ModelFactory
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.util.TreePattern
import com.thoughtworks.xstream.io.HierarchicalStreamReader
import com.thoughtworks.xstream.io.HierarchicalStreamWriter

/**
 * Writes a data source's model as a `database-model` node; a data source with no model writes nothing.
 */
fun serialize(model: BasicModModel?, writer: HierarchicalStreamWriter, scope: TreePattern?) {
  if (model == null) return
  throw UnsupportedOperationException("the database model cannot be stored in this build")
}

/**
 * Reads a `database-model` node into a new model made by [factory].
 */
fun deserialize(reader: HierarchicalStreamReader, factory: ModelFactory, name: String): BasicModModel {
  throw UnsupportedOperationException("the stored database model of '$name' cannot be read in this build")
}

package com.intellij.database.introspection

import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.util.TreePattern
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project
import java.sql.Connection

/** Reads a database server into a model; one instance serves one refresh of one data source. */
interface DBIntrospector {
  /** Takes the model to fill (a new one when null) and what to introspect; returns the model. */
  fun init(model: BasicModModel?, dataSource: LocalDataSource, introspectionScope: TreePattern?): BasicModModel

  /** Reads the server over [connection] into the model. */
  fun introspect(connection: Connection)

  /** The native definitions (SHOW CREATE ...) of [elements] of one [kind]. */
  fun retrieveNativeDefinitions(connection: Connection, kind: ObjectKind, elements: Iterable<BasicElement>): Map<BasicElement, Array<String>>

  /** The errors met and passed over during [introspect]. */
  val errors: List<Exception>

  /**
   * One per database family; it makes a new introspector for each refresh.
   */
  interface Factory {
    // Whether this factory can read a server of that version.
    fun isSupported(version: Version): Boolean
    fun getVersion(kind: ObjectKind): Int
    fun isOutdatedCheckSupported(e: BasicElement?): Boolean
    fun createIntrospector(dbms: Dbms, project: Project, modelFactory: ModelFactory): DBIntrospector
  }
}

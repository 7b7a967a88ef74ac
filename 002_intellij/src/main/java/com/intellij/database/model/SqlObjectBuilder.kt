package com.intellij.database.model

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.SqlObjectBuilderImpl
import com.intellij.database.dialects.mysqlbase.MysqlBaseObjectBuilder
import com.intellij.database.model.basic.BasicHierarchicalObject
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.util.TextRange
import com.intellij.sql.psi.SqlElement

/** Fills model elements from their parsed SQL definitions. */
interface SqlObjectBuilder {
  /** Applies a statement that changes an object (ALTER, COMMENT ON) to the model element the context resolves it to. */
  fun build(source: SqlElement, context: Context)

  /**
   * Fills the model element obj from its parsed definition source.
   */
  fun build(obj: BasicModElement, source: DasObject, context: Context)

  /** Aligns what [build] left with the elements around it: column spellings, the key a foreign key refers to. */
  fun finalize(obj: BasicModElement)

  fun materializeInlineReferences(obj: BasicHierarchicalObject)

  /** The part of an object's source text that shows it in short. */
  fun getCompactDefinition(path: ObjectPath, text: CompositeText, def: PsiObject?): TextRange?

  /** Who builds: the introspector (from sources the server gives), a stub index, or a full parse. */
  open class Context {
    // Both flags are false here; a context overrides the one that matches who builds.
    open val isStubBuilder: Boolean
      get() = false
    open val isIntrospector: Boolean
      get() = false
  }

  /** A context that takes the objects' source texts. */
  interface ContextWithSource {
    /**
     * True here; an implementing context overrides it to skip source texts.
     */
    fun withSource(): Boolean = true

    /**
     * Stores the text as given, so a null src clears an earlier source text.
     */
    fun writeSource(obj: BasicModSourceAware, src: CompositeText?) {
      obj.sourceText = src
    }
  }

  /** A context that knows the model element of a parsed definition. */
  interface ResolvingContext {
    fun resolve(obj: DasObject): BasicModElement?
  }

  /** The builder of each DBMS. */
  object EP {
    /**
     * One builder for each case, made when EP is first used; every DBMS other than MySQL gets the
     * generic one.
     */
    private val generic = object : SqlObjectBuilderImpl() {}
    private val mysql = MysqlBaseObjectBuilder()

    /**
     * Lets Java call EP.forDbms(...) as a static method.
     */
    @JvmStatic
    fun forDbms(dbms: Dbms): SqlObjectBuilder = if (dbms.isMysql) mysql else generic
  }
}

/*
 * Writes the MySQL family's view DDL: creation from the view's source text, and AlterView's
 * rename, query and comment steps. A rename is done with rename table, a new query is written with
 * create or replace view, and a comment change throws.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.base.generator.producers.ElementProducer
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseView
import com.intellij.database.model.ElementAlteration

class MysqlBaseCreateView(context: ScriptingContext, val element: MysqlBaseView) : ElementProducer(context) {
  override fun produce() {
    newCoding {
      +"create view" + qName(element) + "as"
      source(element.sourceText)
    }
  }
}

class MysqlBaseAlterView(context: ScriptingContext, elements: ElementAlteration<out MysqlBaseView>) : AlterView<MysqlBaseView>(context, elements) {
  override fun produceRename() {
    // The family renames a view with RENAME TABLE, as it does a table.
    newCoding { +"rename table" + qName(element) + "to" + qName(to) }
  }

  /**
   * Rewrites the whole definition from to's source and names the view by to's name.
   */
  override fun produceAlterQuery() {
    newCoding {
      +"create or replace view" + qName(to) + "as"
      source(to.sourceText)
    }
  }

  override fun produceAlterComment() {
    // The exception ends script generation for this alteration.
    throw IllegalStateException("A view has no comment in ${context.dbms.displayName}")
  }
}

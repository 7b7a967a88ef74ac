/*
 * Builds Hive ALTER VIEW statements for a view alteration: renames, query replacement, comments
 * kept in table properties, and a property change. The constructor raises a flag when the property
 * sets differ, and produceFlag turns that flag into an ALTER VIEW ... SET TBLPROPERTIES statement.
 */
package com.intellij.database.dialects.hivebase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.hivebase.model.HiveBaseView
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.meta.BasicMetaId

class HiveBaseAlterView(context: ScriptingContext, elements: ElementAlteration<out HiveBaseView>) : AlterView<HiveBaseView>(context, elements) {
  init {
    // The PROPERTIES flag is raised only when the old and new property sets differ. Without it,
    // produceFlag never reaches produceAlterProperties.
    flags.add(HiveBaseView.PROPERTIES, element.properties != to.properties)
  }

  override fun produceAlterComment() {
    // Comments are written through the same tblproperties mechanism rather than a separate comment
    // clause.
    hiveCommentStatement("view", "tblproperties")
  }

  override fun produceRename() {
    newCoding {
      +"alter view" + name(fromNameScr()) + "rename to" + name(toNameScr())
    }
  }

  override fun produceAlterQuery() {
    newCoding {
      +"alter view" + name(toNameScr()) + "as"
      source(to.sourceText?.content)
    }
  }

  override fun produceFlag(id: BasicMetaId, produced: Set<BasicMetaId>) {
    when (id) {
      HiveBaseView.PROPERTIES -> produceAlterProperties()
      else -> super.produceFlag(id, produced)
    }
  }

  private fun produceAlterProperties() {
    newCoding {
      +"alter view" + name(toNameScr()) + "set"
      properties(to.properties, "tblproperties")
    }
  }
}

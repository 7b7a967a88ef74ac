package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModArrangedElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.types.DasType

/** An argument of a routine: IN, OUT or INOUT, or the result (position 0). */
open class MysqlBaseArgument : BasicModElement(ObjectKind.ARGUMENT), BasicModArrangedElement {
  override var position: Short = 0
  var mode: String? = null
  var dasType: DasType? = null
}

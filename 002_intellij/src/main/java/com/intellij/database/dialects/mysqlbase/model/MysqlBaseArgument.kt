/*
 * Holds one routine argument as plain mutable properties that the model interfaces need. Nothing
 * here is computed or checked, so each value is whatever the code that builds the model assigns.
 */
package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ArgumentDirection
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModArgument
import com.intellij.database.model.basic.BasicModArrangedElement
import com.intellij.database.model.basic.BasicModElementImpl
import com.intellij.database.model.basic.BasicModTypedElement
import com.intellij.database.types.DasType

/** An argument of a routine: IN, OUT or INOUT, or the result (RETURN, position 0). */
open class MysqlBaseArgument : BasicModElementImpl(ObjectKind.ARGUMENT), BasicModArrangedElement, BasicModArgument, BasicModTypedElement {
  /**
   * position 0 marks the result row.
   */
  override var position: Short = 0
  override var argumentDirection: ArgumentDirection = ArgumentDirection.IN
  override var dasType: DasType? = null
  override var notNull: Boolean = false
  override var defaultExpression: String? = null
}

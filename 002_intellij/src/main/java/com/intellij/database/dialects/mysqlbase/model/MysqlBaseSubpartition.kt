package com.intellij.database.dialects.mysqlbase.model

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElementImpl

/** A subpartition of a partition. */
open class MysqlBaseSubpartition : BasicModElementImpl(ObjectKind.SUBPARTITION)

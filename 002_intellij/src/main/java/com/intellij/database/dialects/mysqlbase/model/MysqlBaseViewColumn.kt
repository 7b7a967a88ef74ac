package com.intellij.database.dialects.mysqlbase.model

/** A view column. */
open class MysqlBaseViewColumn : MysqlBaseLikeColumn()

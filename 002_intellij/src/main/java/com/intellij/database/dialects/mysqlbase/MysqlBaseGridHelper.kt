package com.intellij.database.dialects.mysqlbase

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.BaseGridHelper

/** The MySQL family's grid helper: the base helper for that family. */
class MysqlBaseGridHelper(dbms: Dbms) : BaseGridHelper(dbms)

package com.intellij.database.dialects.mysqlbase

import com.intellij.psi.tree.IElementType
import com.intellij.sql.dialects.mysql.MysqlTokens

/**
 * MySQL keywords that mark a generated column as stored or virtual.
 */
internal val computedTypeTokens: Set<IElementType> = setOf(MysqlTokens.MYSQL_STORED, MysqlTokens.MYSQL_VIRTUAL)

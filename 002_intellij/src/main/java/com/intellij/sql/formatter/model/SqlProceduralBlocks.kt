package com.intellij.sql.formatter.model

import com.intellij.database.Dbms

// Procedural code (blocks, IF, loops, declarations, CASE statements, routines) is laid out by the blocks of the
// formatter's second part, whose files are not built yet. Until they are, these statements keep the plain statement
// layout; the second part replaces this file with its blocks.

class SqlBlockStatementBlock : SqlStatementBlock()

class SqlCaseBlock : SqlStatementBlock()

class SqlIfBlock : SqlStatementBlock()

class SqlThenBlock : SqlStatementBlock()

class SqlElseBlock : SqlStatementBlock()

class SqlElseIfBlock : SqlStatementBlock()

class SqlLoopHeadBlock : SqlStatementBlock()

sealed class SqlLoopBlock : SqlStatementBlock()

class SqlHeadLoopBlock : SqlLoopBlock()

class SqlSimpleLoopBlock : SqlLoopBlock()

class SqlDeclareBlock : SqlStatementBlock()

class SqlPgDoStatementBlock : SqlStatementBlock()

class SqlDropRoutineBlock : SqlStatementBlock()

fun Dbms.createRoutineBlock(): SqlBlock = SqlStatementBlock()

package com.intellij.database.data.types

import com.intellij.database.Dbms

/** What a family's conditions can use. */
class PredicatesHelper(val supportsInOperator: Boolean)

/** The document databases' queries have no IN; the SQL families' have. */
fun predicatesHelper(dbms: Dbms): PredicatesHelper = PredicatesHelper(!dbms.`in`(Dbms.DOCUMENT_ORIENTED))

package com.intellij.database.model.basic

/** A schema or a database that can be changed. */
interface BasicModNamespace : BasicNamespace, BasicModNamedElement

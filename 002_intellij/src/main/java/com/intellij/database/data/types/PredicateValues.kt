package com.intellij.database.data.types

/** The value a column is compared with: SQL NULL when [text] is null, else the text, bound as a parameter. */
class PredicateValue(val text: String?)

/**
 * Wraps the text as given, and null stays null (SQL NULL).
 */
fun predicateValue(text: String?): PredicateValue = PredicateValue(text)

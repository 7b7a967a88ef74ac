package com.intellij.database.model.families

import com.intellij.database.model.basic.BasicNamedElement

/** A family whose elements are found by name, one name identifying one element. */
interface NamingIdentifyingFamily<T : BasicNamedElement> : NamingFamily<T>

package com.intellij.database.model.families

import com.intellij.database.model.DasObject

/** A family whose elements are found by name, one name identifying one element. */
interface NamingIdentifyingFamily<T : DasObject> : NamingFamily<T>

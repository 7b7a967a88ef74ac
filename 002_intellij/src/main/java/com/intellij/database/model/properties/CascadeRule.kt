package com.intellij.database.model.properties

/** What a foreign key does when the referenced row is updated or deleted. */
@Suppress("EnumEntryName")
enum class CascadeRule { cascade, set_null, set_default, no_action }

package com.intellij.database.dialects.mysqlbase.model.properties

/** The host of a user as the model keeps it: null for none, for an empty host and for the quoted empty host ''. */
fun nullizeHost(host: String?): String? = if (host.isNullOrEmpty() || host == "''") null else host

package com.intellij.database.model

/** A change a trigger fires on. */
enum class TrigEvent { INSERT, UPDATE, DELETE }

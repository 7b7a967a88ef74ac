package com.intellij.database.model

/** When a trigger fires, relative to its event. */
enum class TrigTurn { BEFORE, AFTER }

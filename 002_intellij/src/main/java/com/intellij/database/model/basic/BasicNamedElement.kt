package com.intellij.database.model.basic

/** An element known by its name in its family. */
interface BasicNamedElement : BasicElement

package com.intellij.database.model.basic

/** An element that holds data rather than defining an object; scripts leave it out. */
interface BasicDataObject : BasicElement

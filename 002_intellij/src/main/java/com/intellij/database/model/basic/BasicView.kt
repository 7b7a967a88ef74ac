package com.intellij.database.model.basic

/** A view. */
interface BasicView : BasicLikeTable

// Stand-in for the IDE platform's Kotlin PSI helpers in com.intellij.psi.util, holding only what this project calls.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

val PsiElement?.elementType: IElementType?
  get() = PsiUtilCore.getElementType(this)

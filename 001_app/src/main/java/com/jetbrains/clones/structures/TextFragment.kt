package com.jetbrains.clones.structures

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile

/**
 * A range of a file's text.
 */
data class TextFragment(val file: VirtualFile, val range: TextRange)

package com.intellij.database.model;

/** A column that SQL text defines; its navigation element is the text that names it. */
public interface PsiColumn extends PsiObject {
}

package com.intellij.database.model.basic;

public interface BasicSchema extends BasicMateNamespace {
}

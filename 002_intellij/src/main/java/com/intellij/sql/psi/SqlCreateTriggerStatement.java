package com.intellij.sql.psi;

/** A parsed CREATE TRIGGER. */
public interface SqlCreateTriggerStatement extends SqlCreateStatement {
}

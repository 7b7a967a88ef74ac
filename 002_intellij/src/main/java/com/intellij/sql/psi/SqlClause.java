package com.intellij.sql.psi;

/** A clause: a keyword and what follows it (ENGINE = InnoDB, DEFINER = user, WHERE ...). */
public interface SqlClause extends SqlElement {
}

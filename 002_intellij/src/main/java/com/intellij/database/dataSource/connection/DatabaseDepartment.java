package com.intellij.database.dataSource.connection;

/** The part of the IDE a connection is opened for (the data editor, a console, introspection). */
public interface DatabaseDepartment {
}

package com.intellij.database.view;

/**
 * The base of the database dialogs' helpers; {@link DatabaseDialogsHelper} adds the editor fields.
 */
public class DatabaseDialogsHelperCore {
}

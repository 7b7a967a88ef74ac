// Stand-in for the IDE platform's com.intellij.openapi.editor.Editor, holding only what this project calls.
package com.intellij.openapi.editor;

public interface Editor {
}

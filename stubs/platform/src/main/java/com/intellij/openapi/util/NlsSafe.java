// Stand-in for the IDE platform's annotation com.intellij.openapi.util.NlsSafe, holding only what this project uses.
package com.intellij.openapi.util;

import java.lang.annotation.*;

/** Marks a string that needs no translation. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NlsSafe {
}

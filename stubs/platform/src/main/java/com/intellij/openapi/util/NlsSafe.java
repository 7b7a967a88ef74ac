// Stand-in for the IDE platform's annotation com.intellij.openapi.util.NlsSafe, holding only what this project uses.
package com.intellij.openapi.util;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE})
public @interface NlsSafe {
}

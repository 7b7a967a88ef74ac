// Stand-in for the IDE platform's com.intellij.openapi.util.NlsContexts, holding only what this project calls.
package com.intellij.openapi.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks where a user-visible string is shown. */
public interface NlsContexts {
  @Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE})
  @interface DialogTitle {
  }
}

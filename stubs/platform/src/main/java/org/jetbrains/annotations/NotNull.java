// Stand-in for the IDE platform's annotation org.jetbrains.annotations.NotNull, holding only what this project uses.
package org.jetbrains.annotations;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE})
public @interface NotNull {
  // Has no exception() attribute, unlike the library's annotation.
  String value() default "";
}

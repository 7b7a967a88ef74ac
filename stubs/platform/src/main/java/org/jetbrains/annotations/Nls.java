// Stand-in for the IDE platform's annotation org.jetbrains.annotations.Nls, holding only what this project uses.
package org.jetbrains.annotations;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE, ElementType.PACKAGE})
public @interface Nls {
  enum Capitalization { NotSpecified, Title, Sentence }

  Capitalization capitalization() default Capitalization.NotSpecified;
}

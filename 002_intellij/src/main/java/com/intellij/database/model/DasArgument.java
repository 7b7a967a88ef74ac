package com.intellij.database.model;

/** An argument of a routine. */
public interface DasArgument extends DasTypedObject {
  /**
   * RETURN marks a function's result rather than a passed value.
   */
  ArgumentDirection getArgumentDirection();
}

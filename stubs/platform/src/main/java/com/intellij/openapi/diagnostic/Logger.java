// Stand-in for the IDE platform's com.intellij.openapi.diagnostic.Logger, holding only what this project calls.
package com.intellij.openapi.diagnostic;

/** Writes warnings and errors to the error stream; debug lines only with -Ddebug.log=true. */
public class Logger {
  private final String myName;

  private Logger(String name) {
    myName = name;
  }

  public static Logger getInstance(Class<?> cls) {
    return new Logger(cls.getName());
  }

  public boolean isDebugEnabled() {
    return Boolean.getBoolean("debug.log");
  }

  public void debug(String message) {
    if (isDebugEnabled()) System.err.println("DEBUG " + myName + ": " + message);
  }

  public void warn(String message) {
    System.err.println("WARN " + myName + ": " + message);
  }

  public void warn(String message, Throwable t) {
    warn(message + ": " + t);
  }

  public void error(Throwable t) {
    System.err.println("ERROR " + myName + ": " + t);
  }
}

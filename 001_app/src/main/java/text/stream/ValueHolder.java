package text.stream;

/**
 * Holds a string value that is returned by {@link #toString()}.
 */
final class ValueHolder {

  private final String value;

  private ValueHolder(String value) {
    this.value = value;
  }

  public String toString() {
    return value;
  }
}

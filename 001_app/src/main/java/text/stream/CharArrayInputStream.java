package text.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream implementation that uses characters array as its source
 * instead of bytes array.
 */
final class CharArrayInputStream extends InputStream {
  //~ Instance fields ------------------------------------------------------------------------------------------------

  /** Target data holder. */
  private final char[] buffer;

  /** Current read position  within the {@link #buffer buffer}. */
  private       int    position;

  /** If 'mark' operation is called, current {@link #position} is stored at the {@link #markPosition} property. */
  private       int    markPosition;
  private int count;

  // ~ Constructors ---------------------------------------------------------------------------------------------------

  /**
   * Creates new <code>{@link CharArrayInputStream}</code> whose source data is the passed value.
   *
   * @param source source data
   */
  CharArrayInputStream(String source) {
    buffer = source.toCharArray();
    position = 0;
    markPosition = 0;
    count = buffer.length;
  }

  // ~ Methods --------------------------------------------------------------------------------------------------------

  public synchronized int read() throws IOException {
    return (position < count) ? (buffer[position++] & 0xFF) : -1;
  }

  public synchronized int available() {
    return count - position;
  }

  public synchronized long skip(long offset) {
    if (position + offset > count)   {
      offset = count - position;
    }
    if (offset < 0)   {
      return 0;
    }
    position += offset;
    return offset;
  }

  public void close() throws IOException {
  }

  public boolean markSupported() {
    return true;
  }

  public synchronized void mark(int readlimit) {
    markPosition = position;
  }

  public synchronized void reset() throws IOException {
    position = markPosition;
  }
}

package text.stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Input stream implementation that uses a string as its source
 * instead of bytes array, read as its UTF-8 bytes.
 */
final class CharArrayInputStream extends InputStream {
  //~ Instance fields ------------------------------------------------------------------------------------------------

  /** Target data holder. */
  private final byte[] buffer;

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
    buffer = source.getBytes(StandardCharsets.UTF_8);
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

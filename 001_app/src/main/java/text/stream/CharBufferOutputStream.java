package text.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Output stream implementation with internal {@link StringBuffer}
 * used to handle the output.
 */
final class CharBufferOutputStream extends OutputStream {
  //~ Instance fields ------------------------------------------------------------------------------------------------

  /** Target data holder. */
  private final StringBuffer sb = new StringBuffer(8 * 1024);

  //~ Constructors ---------------------------------------------------------------------------------------------------

  /** Creates new <code>CharBufferOutputStream</code> object. */
  public CharBufferOutputStream() {
  }

  //~ Methods --------------------------------------------------------------------------------------------------------

  public void write(int b) throws IOException {
    sb.append((char)(b & 0xFF));
  }

  public void close() throws IOException {
  }

  /**
   * Retrieves human-readable representation of binary data being wrote to the current stream.
   *
   * @return      human-readable representation of binary data being wrote to the current stream, read as UTF-8.
   */
  public String toString() {
    return new String(sb.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
  }
}

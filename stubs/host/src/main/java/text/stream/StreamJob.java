// Host example job: the text streams are package-private, so the job that reads through them sits in their package.
package text.stream;

import java.io.IOException;

public final class StreamJob {
  /** Reads TEXT as a byte stream (after skipping SKIP bytes, then once more from a mark) into a collected string. */
  public static void run(String[] args) throws IOException {
    CharArrayInputStream in = new CharArrayInputStream(args[0]);
    in.skip(args.length > 1 ? Long.parseLong(args[1]) : 0);
    in.mark(0);
    CharBufferOutputStream out = new CharBufferOutputStream();
    in.transferTo(out);
    in.reset();
    in.transferTo(out);
    System.out.println(out);
  }
}

/*
 * Tests that CharArrayInputStream turns a string into bytes that CharBufferOutputStream turns back
 * into the same string, with non-ASCII characters too, and the input stream's skip, mark and
 * reset.
 */
package text.stream;

import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StreamsTest {
  @Test
  void stringReadAsBytesAndCollectedBack() throws IOException {
    CharArrayInputStream in = new CharArrayInputStream("select 1");
    CharBufferOutputStream out = new CharBufferOutputStream();
    in.transferTo(out);
    assertEquals("select 1", out.toString());
    assertEquals(-1, in.read());

    in = new CharArrayInputStream("héllo € ✓");
    out = new CharBufferOutputStream();
    in.transferTo(out);
    assertEquals("héllo € ✓", out.toString());
  }

  @Test
  void skipMarkAndReset() throws IOException {
    CharArrayInputStream in = new CharArrayInputStream("abcdef");
    assertEquals(2, in.skip(2));
    in.mark(0);
    assertEquals('c', in.read());
    assertEquals(3, in.available());
    in.reset();
    assertEquals('c', in.read());
    // skip stops at the end: after reading 'c' three bytes remain, so skip(10) returns 3, and a
    // negative skip returns 0.
    assertEquals(3, in.skip(10));
    assertEquals(0, in.skip(-1));
    assertEquals(-1, in.read());
  }
}

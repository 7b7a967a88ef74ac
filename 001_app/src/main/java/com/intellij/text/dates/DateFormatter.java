/*
 * Formats a Date with a pattern that is decrypted once at class initialization, then parses the
 * formatted text as an int. The static block turns the class key into a DES key, decrypts the
 * pattern with DES/CBC/PKCS5Padding and a zero IV, decodes the bytes with decodeBytes and interns
 * the result. Any failure there stops class initialization. A settable string table is also held,
 * and initialization resets it to null.
 */
package com.intellij.text.dates;

import com.intellij.ide.strings.InternedKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DateFormatter {

  private static String[] stringTable;

  /**
   * A new SimpleDateFormat is built on each call, so threads share no formatter. Integer.valueOf
   * throws NumberFormatException unless the formatted text is an int.
   */
  public static int formatDateAsInt(Date date, long i) {
    long key1 = i ^ key;
    return Integer.valueOf(new SimpleDateFormat(datePattern, Locale.US).format(date));
  }

  /**
   * Declared before the static block, so it is assigned before the block reads it; Java runs
   * static initializers in textual order.
   */
  private static final long        key = InternedKey.create(7163943566012154227L, 5559796351073347189L, null).derive(14281213444968L);

  private static final String      datePattern;

  static {
    try {
      long seed = key ^ 0x2a2f09b17e71L;
      setStringTable(null);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
      // DES key bytes are taken from the seed, most significant byte first
      byte[] keyData = new byte[8];
      keyData[0] = (byte)(seed >>> 56);
      for (int i = 1; i < 8; i++) {
        // Shifting left by 8*i drops the higher bytes and >>> 56 keeps byte i. For example, seed
        // 0x0102030405060708 gives key bytes 1 through 8.
        keyData[i] = (byte)(seed << (i << 3) >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
      datePattern = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static void setStringTable(String[] stringTable) {
    DateFormatter.stringTable = stringTable; 
  }

  public static String[] getStringTable() {
    return stringTable;
  }

  private static String decodeBytes(byte[] bytes) {
    char[] chars = new char[bytes.length];
    int count = 0;
    int len = bytes.length;
    for(int i = 0; i < len; ++i) {
      int c = 0xff & bytes[i];
      if (c < 0xc0) {
        chars[count++] = (char)c;
      } else if (c < 0xe0) {
        char c1 = (char)((char)(c & 0x1f) << 6);
        c1 |= (char)(bytes[++i] & 0x3f);
        chars[count++] = c1;
      } else if (i < len - 2) {
        char c1 = (char)((char)(c & 0xf) << 12);
        c1 |= (char)(bytes[++i] & 0x3f) << 6;
        c1 |= (char)(bytes[++i] & 0x3f);
        chars[count++] = c1;
      }
    }
    return new String(chars, 0, count);
  }

  // Rethrows the given throwable unchanged, checked or not
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T)thrown;
  }
}

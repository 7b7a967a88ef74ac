/*
 * Builds Date values at the start of a calendar day in a time zone whose ID is decrypted once at
 * class initialization. The decryption uses DES/CBC, a zero IV and a key taken from the class key.
 * The six-argument makeDate creates a US-locale Calendar for that zone and passes it to the
 * four-argument form, which clears and fills it.
 */
package com.intellij.text.dates;

import com.intellij.ide.strings.InternedKey;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DateUtil {

  private static final long        key = InternedKey.create(-8514262252297239827L, -1172410041258840201L, null).derive(87235636738735L);
  private static final String      timeZoneId;

  static {
    try {
      long seed = key ^ 0x1e3f5ea9cbb6L;
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
      // DES key bytes are taken from the seed, most significant byte first
      byte[] keyData = new byte[8];
      keyData[0] = (byte)(seed >>> 56);
      for (int i = 1; i < 8; i++) {
        keyData[i] = (byte)(seed << (i << 3) >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
      // ISO-8859-1 turns each char of the literal into one byte of the same value, so the
      // ciphertext bytes pass through unchanged.
      timeZoneId = decodeBytes(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Only the first, second and fourth arguments reach the calendar, as year, zero-based month and
   * day.
   */
  public static Date makeDate(int year0, int month0, char month1, int month2, char year1, int year2) {
    long key1 = ((((long)month1) << 48) | ((((long)year1) << 48) >>> 16) | ((((long)year2) << 32) >>> 32)) ^ key;
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);
    return makeDate(year0, month0, month2, c);
  }

  public static Date makeDate(int year, int month, int day, Calendar c) {
    // Clearing drops the current time of day that Calendar.getInstance set, so the result is
    // midnight. For example, (2020, 0, 15) gives 15 January 2020 00:00 in c's zone.
    c.clear();
    c.set(year, month, day);
    return c.getTime();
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

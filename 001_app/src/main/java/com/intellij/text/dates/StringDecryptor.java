/*
 * Returns messages by number from a table that is encrypted twice. The static initializer uses a
 * DES key taken from the class key to decrypt packed data into a nine-slot array of
 * still-encrypted strings, and sets up an equally sized cache. lookupMessage combines the caller's
 * key with the class key and maps each number to a slot code and a 64-bit constant. decrypt then
 * derives a slot index and a per-message DES key from these, decrypts that slot and caches the
 * text.
 */
package com.intellij.text.dates;

import com.intellij.ide.strings.InternedKey;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor {
  private static final long    key     = InternedKey.create(
    -1815034748561962013L, -6962017447702115160L, null).derive(171545052851942L);

  private static final String[] strings;

  private static final String[] cache;

  /**
   * Maps a thread ID to that thread's Cipher, SecretKeyFactory and IvParameterSpec, since a Cipher
   * holds state between init and doFinal.
   */
  private static final Map     threadCache = new HashMap(13);

  static {
    try {
      long seed = key ^ 0x2731e854f28aL;
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
      // DES key bytes are taken from the seed, most significant byte first
      byte[] keyData = new byte[8];
      keyData[0] = (byte)(seed >>> 56);
      for (int i = 1; i < 8; i++) {
        keyData[i] = (byte)(seed << (i << 3) >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
      String[] decrypted = new String[9];
      int count = 0;
      // Each chunk is followed by the length of the next one
      String data = "";
      int length = "".length();
      char chunk = ' ';
      // Starts at -1 because each pass first steps over a length char. With a first length of 8,
      // chars 0 to 7 form the first chunk, char 8 holds the next length and the next chunk starts
      // at 9.
      int offset = -1;
      while (true) {
        offset++;
        decrypted[count++] = decodeBytes(cipher.doFinal(data.substring(offset, offset + chunk).getBytes("ISO-8859-1"))).intern();
        if ((offset += chunk) >= length) {
          break;
        }
        chunk = data.charAt(offset);
      }
      String data2 = "";
      int length2 = "".length();
      char chunk2 = '\u0018';
      int offset2 = -1;
      while (true) {
        offset2++;
        // count carries on from the first loop, so these strings follow the first group in the
        // array.
        decrypted[count++] = decodeBytes(cipher.doFinal(data2.substring(offset2, offset2 + chunk2).getBytes("ISO-8859-1"))).intern();
        if ((offset2 += chunk2) >= length2) {
          break;
        }
        chunk2 = data2.charAt(offset2);
      }
      strings = decrypted;
      cache = new String[9];
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static String lookupMessage(long key1, int id) {
    key1 ^= key;
    switch (id) {
      case 0: return decrypt(3124, 0x4044ecf8dca54cbdL ^ key1);
      case 1: return decrypt(15183, 0x475b90cc57bdfbc5L ^ key1);
      case 2: return decrypt(7445, 0x46b07dd780b8dd98L ^ key1);
      case 3: return decrypt(4634, 0x735ebd1e6174d292L ^ key1);
      case 4: return decrypt(6988, 0x4da51e527b3e5bc0L ^ key1);
      case 5: return decrypt(9144, 0x49b7aeca3cc86333L ^ key1);
      case 6: return decrypt(16005, 0x5108bcd3099e7e0aL ^ key1);
      case 7: return decrypt(3287, 0x4fb86938f7484c59L ^ key1);
      // An unknown number throws IllegalArgumentException whose message is a decrypted text
      // followed by the number.
      default: throw new IllegalArgumentException(decrypt(22102, 0x35bb39b5c26696d7L ^ key1) + id);
    }
  }

  private static String decrypt(int id, long key1) {
    try {
      id ^= 0x3d69;
      // The slot index is the code XOR 0x3d69 XOR the low 15 bits of key1. For example, code
      // 0x3d6b with low bits 0x0001 gives 0x0002 XOR 0x0001 = 3.
      id = id ^ (int)(key1 & 0x7fff);
      // Once a slot is cached, later calls return it without decrypting, whatever the rest of key1
      // is.
      if (cache[id] == null) {
        // Cipher, key factory and IV are cached per thread
        Object[] data = null;
        try {
          Long tid = Thread.currentThread().getId();
          data = (Object[])threadCache.get(tid);
          if (data == null) {
            data = new Object[]{
              Cipher.getInstance("DES/CBC/PKCS5Padding"),
              SecretKeyFactory.getInstance("DES"),
              new IvParameterSpec(new byte[8])
            };
            threadCache.put(tid, data);
          }
        }
        catch(Exception e) {
          throw new RuntimeException("", e);
        }
        byte[] keyData = new byte[8];
        keyData[0] = (byte)(key1 >>> 56);
        for (int i = 1; i < 8; i++) {
          keyData[i] = (byte)(key1 << (i << 3) >>> 56);
        }
        DESKeySpec spec = new DESKeySpec(keyData);
        SecretKey secret = ((SecretKeyFactory)data[1]).generateSecret(spec);
        ((Cipher)data[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec)data[2]);
        // The full 64-bit key1 became the DES key above. The slot text is turned back into raw
        // ciphertext bytes through ISO-8859-1.
        byte[] srcData = strings[id].getBytes("ISO-8859-1");
        cache[id] = decodeBytes(((Cipher)data[0]).doFinal(srcData));
      }
      return cache[id];
    }
    catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Bytes below 0xC0 map straight to chars, 0xC0 to 0xDF start a two-byte char and 0xE0 and above
   * start a three-byte one, which is dropped unless two more bytes follow. For example, C3 A9
   * gives 0x03<<6 | 0x29 = 0xE9.
   */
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

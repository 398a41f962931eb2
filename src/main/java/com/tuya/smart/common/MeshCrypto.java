/*
 * Builds byte arrays and address numbers for a mesh link. IVs are 8 bytes, taken from a three-byte
 * prefix or from a colon-separated MAC plus a counter. encryptAuth XORs two 16-byte inputs into a
 * key and checks a value built with AES.encrypt against the caller's check bytes; only on a match
 * does it derive a 16-byte result from the IV and nonce. The class also supplies random bytes and
 * random text from a shared, lazily created SecureRandom. allocateId and allocateWideId pick a
 * free address from a caller's list, and they lock on the same class monitor used to set up the
 * random generator.
 */
package com.tuya.smart.common;

import com.telink.crypto.AES;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MeshCrypto {
   private static SecureRandom random;
   /**
    * The wide address range runs from 0x8001 to 0x80FF, which is 255 values, the same count as
    * 1–255 below.
    */
   public static final int MIN_ID_WIDE = 32769;
   public static final int MAX_ID_WIDE = 33023;
   public static final int MIN_ID = 1;
   public static final int MAX_ID = 255;
   public static final String CHARSET = "123456789aAbBcCdDeEfFgGhHiIjJkKlLmMnNoOpPqQrRsStTuUvVwWxXyYzZ+-*/<>/?!@#$%^&;'[]{}|,.";
   private static final IdComparator ORDER = new IdComparator();
   /**
    * Each return of these counters directly follows a reset to the minimum, so the value handed
    * out from them is always the minimum; the post-increment only leaves them one higher.
    */
   private static int nextWideId = MIN_ID_WIDE;
   private static int nextId = MIN_ID;

   public MeshCrypto() {
   }

   public static byte[] copyPrefix(byte[] address) {
      // The address needs at least three bytes; the other five bytes of the result are zero.
      return new byte[]{address[0], address[1], address[2], 0, 0, 0, 0, 0};
   }

   public static byte[] withCounter(byte[] prefix, int ivIndex) {
      byte[] iv = new byte[8];
      // The prefix may be at most 8 bytes long; bytes 4–7 are then overwritten, so only prefix
      // bytes 0–3 remain.
      System.arraycopy(prefix, 0, iv, 0, prefix.length);
      iv[4] = 1;
      // The low three bytes of ivIndex follow the fixed 1 at index 4, lowest first: 0x010203 gives
      // iv[5]=0x03, iv[6]=0x02, iv[7]=0x01.
      iv[5] = (byte)(ivIndex & 255);
      iv[6] = (byte)(ivIndex >> 8 & 255);
      iv[7] = (byte)(ivIndex >> 16 & 255);
      return iv;
   }

   public static byte[] encryptAuth(byte[] xBytes, byte[] sBytes, byte[] iv, byte[] nonce, byte[] check) {
      try {
         byte[] block = new byte[16];
         // The nonce must fit in 16 bytes here and in 8 bytes below, where it is copied to offset
         // 8.
         System.arraycopy(nonce, 0, block, 0, nonce.length);
         byte[] kb = new byte[16];
         // xBytes and sBytes must each hold at least 16 bytes, or the loop throws and the method
         // returns null.
         for (int i = 0; i < 16; ++i) {
            kb[i] = (byte)(xBytes[i] ^ sBytes[i]);
         }

         byte[] encrypted = AES.encrypt(block, kb);
         byte[] cb = new byte[16];
         // The comparison value is the nonce followed by bytes 8–15 of the encrypted block, with
         // that upper half passed through ByteUtil.reverse.
         System.arraycopy(nonce, 0, cb, 0, nonce.length);
         System.arraycopy(encrypted, 8, cb, 8, 8);
         ByteUtil.reverse(cb, 8, 15);
         // A mismatch returns null before any result is derived.
         if (!ByteUtil.isEqual(cb, check)) {
            return null;
         }

         // the first block is reused as the input for the session key
         System.arraycopy(iv, 0, block, 0, iv.length);
         System.arraycopy(nonce, 0, block, 8, nonce.length);
         byte[] result = AES.encrypt(kb, block);
         ByteUtil.reverse(result, 0, result.length - 1);
         return result;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static byte[] getMacBytes(String mac) {
      MeshLogger.d("getMacBytes",mac);
      // A string such as "AA:BB:CC:DD:EE:FF" gives 6 bytes; a part that is not hex throws
      // NumberFormatException to the caller.
      String[] parts = mac.split(":");
      byte[] macBytes = new byte[parts.length];

      for(int i = 0; i < macBytes.length; ++i) {
         int parsed = Integer.parseInt(parts[i], 16);
         macBytes[i] = (byte)(parsed & 255);
      }

      // The parsed bytes go through ByteUtil.reverse over the whole array before they are
      // returned.
      ByteUtil.reverse(macBytes, 0, macBytes.length - 1);
      MeshLogger.d("getMacBytes",ByteUtil.toHexString(macBytes,":"));
      return macBytes;
   }

   public static byte[] fromMacWithSuffix(String mac, int counter) {
      return withCounter(getMacBytes(mac), counter);
   }

   public static byte[] fromMac(String mac) {
      return copyPrefix(getMacBytes(mac));
   }

   public static byte[] randomBytes(int size) {
      byte[] bytes = new byte[size];
      // The class lock makes concurrent first callers create a single shared generator.
      synchronized(MeshCrypto.class) {
         if (random == null) {
            random = new SecureRandom();
         }
      }

      random.nextBytes(bytes);
      return bytes;
   }

   public static byte[] randomText(int size) {
      byte[] bytes = new byte[size];
      synchronized(MeshCrypto.class) {
         if (random == null) {
            random = new SecureRandom();
         }
      }

      for(int i = 0; i < size; ++i) {
         // Each output byte is one character from CHARSET; all of them are ASCII, so the cast to
         // byte keeps the character code.
         int index = random.nextInt(CHARSET.length());
         bytes[i] = (byte)CHARSET.charAt(index);
      }

      return bytes;
   }

   public static synchronized int allocateWideId(List<Integer> addresses) {
      if (addresses != null && !addresses.isEmpty()) {
         int size = addresses.size();
         // A list of more than 254 entries is treated as full and returns -1.
         if (size > 254) {
            return -1;
         } else {
            // Sorting reorders the caller's list in place.
            Collections.sort(addresses, ORDER);
            Integer last = addresses.get(size - 1);
            // When the highest used address has room above it, the next address is returned, e.g.
            // [32770, 32769] gives 32771.
            if (last + 1 <= MAX_ID_WIDE) {
               return last + 1;
            } else {
               Integer previous = null;
               int i = 0;

               while(true) {
                  if (i >= size) {
                     return -1;
                  }

                  // The first pass only records the lowest address and moves the index to 1, so a
                  // single entry of 33023 ends with -1.
                  if (previous == null) {
                     previous = addresses.get(i);
                     i = 1;
                  } else {
                     Integer current = addresses.get(i);
                     // The first gap in the sorted list wins: for [32769, 33023], 32769 + 1
                     // differs from 33023, so 32770 is returned.
                     if (previous + 1 != current && previous != MAX_ID_WIDE) {
                        return previous + 1;
                     }

                     ++i;
                     if (i >= size) {
                        // When no gap is found and the top address is used, allocation wraps to
                        // the range minimum.
                        if (current >= MAX_ID_WIDE) {
                           nextWideId = MIN_ID_WIDE;
                           return nextWideId++;
                        }

                        return current + 1;
                     }

                     previous = current;
                  }
               }
            }
         }
      } else {
         // A null or empty list starts from the lowest wide address, 32769.
         nextWideId = MIN_ID_WIDE;
         if (nextWideId + 1 > MAX_ID_WIDE) {
            return -1;
         } else {
            return nextWideId++;
         }
      }
   }

   public static synchronized int allocateId(List<Integer> addresses) {
      if (addresses != null && !addresses.isEmpty()) {
         int size = addresses.size();
         if (size > 254) {
            return -1;
         } else {
            // This method mirrors allocateWideId over 1–255: [1, 2, 3] gives 4, and [254, 255]
            // finds no gap and wraps to 1.
            Collections.sort(addresses, ORDER);
            Integer last = addresses.get(size - 1);
            if (last + 1 <= MAX_ID) {
               return last + 1;
            } else {
               Integer previous = null;
               int i = 0;

               while(true) {
                  if (i >= size) {
                     return -1;
                  }

                  if (previous == null) {
                     previous = addresses.get(i);
                     i = 1;
                  } else {
                     Integer current = addresses.get(i);
                     if (previous + 1 != current && previous != MAX_ID) {
                        return previous + 1;
                     }

                     ++i;
                     if (i >= size) {
                        if (current >= MAX_ID) {
                           nextId = MIN_ID;
                           return nextId++;
                        }

                        return current + 1;
                     }

                     previous = current;
                  }
               }
            }
         }
      } else {
         // A null or empty list returns 1.
         nextId = MIN_ID;
         if (nextId + 1 > MAX_ID) {
            return -1;
         } else {
            return nextId++;
         }
      }
   }

   static class IdComparator implements Comparator<Integer> {
      private IdComparator() {
      }

      /**
       * Compares numerically without subtraction; a null element would throw when unboxed.
       */
      public int compare(Integer a, Integer b) {
         if (a > b) {
            return 1;
         } else {
            return a < b ? -1 : 0;
         }
      }
   }
}

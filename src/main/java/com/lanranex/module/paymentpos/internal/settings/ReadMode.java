/*
 * Read modes; fromName accepts only STANDARD or WITHOUT_CARD_READ exactly.
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum ReadMode {
   STANDARD,
   WITHOUT_CARD_READ;

   public static ReadMode fromName(String name) {
      return Enum.valueOf(ReadMode.class, name);
   }
}

/*
 * Gives each reading type a one-character string code from "0" to "3". UNKNOWN carries null, so
 * callers of getCode must handle null.
 */
package com.lanranex.module.paymentpos.internal.protocol;

public enum ReadingType2 {
   MAGSTRIPE("0"),
   FALLBACK_NO_EMV("1"),
   FALLBACK_EMV("2"),
   MANUAL("3"),
   UNKNOWN(null);

   private final String code;

   private ReadingType2(String code) {
      this.code = code;
   }

   public final String getCode() {
      return this.code;
   }
}

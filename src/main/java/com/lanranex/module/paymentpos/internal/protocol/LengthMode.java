/*
 * Gives each length mode an integer through getLength: 4 for STANDARD_LENGTH, 5 for EXTRA_LENGTH
 * and 8 for DOUBLE_LENGTH.
 */
package com.lanranex.module.paymentpos.internal.protocol;

public enum LengthMode {
   STANDARD_LENGTH(4),
   EXTRA_LENGTH(5),
   DOUBLE_LENGTH(8);

   private final int length;

   private LengthMode(int length) {
      this.length = length;
   }

   public final int getLength() {
      return this.length;
   }
}

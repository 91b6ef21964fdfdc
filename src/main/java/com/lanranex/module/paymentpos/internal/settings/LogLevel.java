/*
 * Log levels, each with a number from getValue. None is 0 and the others run from 2 to 7, so no
 * level has the value 1.
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum LogLevel {
   None(0),
   Verbose(2),
   Debug(3),
   Info(4),
   Warning(5),
   Error(6),
   Assert(7);

   private final int value;

   private LogLevel(int value) {
      this.value = value;
   }

   public final int getValue() {
      return this.value;
   }
}

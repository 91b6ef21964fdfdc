/*
 * A DENIED/ACCEPTED outcome; fromName accepts only the exact constant names.
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum Decision {
   DENIED,
   ACCEPTED;

   public static Decision fromName(String name) {
      return Enum.valueOf(Decision.class, name);
   }
}

/*
 * A YES/NO value; fromName accepts only the exact constant names.
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum Answer {
   YES,
   NO;

   public static Answer fromName(String name) {
      return Enum.valueOf(Answer.class, name);
   }
}

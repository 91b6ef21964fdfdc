/*
 * Device-change policies; fromName is Enum.valueOf, so any other string throws
 * IllegalArgumentException and null throws NullPointerException.
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum DeviceChangePolicy {
   NOT_ALLOW_DEVICE_CHANGE,
   ALLOW_DEVICE_CHANGE;

   public static DeviceChangePolicy fromName(String name) {
      return Enum.valueOf(DeviceChangePolicy.class, name);
   }
}

/*
 * Names configuration keys; DeviceChangeConfig looks up stored values by a constant's name().
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum ConfigKey {
   DEVICE_CHANGE_VALIDATION_TYPE,
   LANGUAGE,
   PROTOCOL_TYPE
}

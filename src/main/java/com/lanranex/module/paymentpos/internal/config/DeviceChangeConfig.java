/*
 * Reads the device-change policy from the request parameters when the object is built and exposes
 * it as a single lock flag. A missing stored value falls back to NOT_ALLOW_DEVICE_CHANGE.
 */
package com.lanranex.module.paymentpos.internal.config;

import com.lanranex.module.paymentpos.internal.settings.ConfigKey;
import com.lanranex.module.paymentpos.internal.settings.DeviceChangePolicy;

import java.util.HashMap;

public class DeviceChangeConfig extends RequestParameters {
   private DeviceChangePolicy devicePolicy;

   protected DeviceChangeConfig(HashMap<String, String> parameters) {
      super(parameters);
      DeviceChangePolicy defaultPolicy = DeviceChangePolicy.NOT_ALLOW_DEVICE_CHANGE;
      // The lookup key is the enum constant's name(), so the stored key must be the exact string
      // DEVICE_CHANGE_VALIDATION_TYPE.
      String storedValue = RequestParameters.getParams(this).get(ConfigKey.DEVICE_CHANGE_VALIDATION_TYPE.name());
      DeviceChangePolicy policy;
      if (storedValue == null) {
         policy = defaultPolicy;
      } else {
         policy = DeviceChangePolicy.fromName(storedValue);
         if (policy == null) {
            policy = defaultPolicy;
         }
      }

      this.devicePolicy = policy;
   }

   /**
    * True only for NOT_ALLOW_DEVICE_CHANGE, which includes the missing-value default.
    */
   public final boolean isDeviceChangeLocked() {
      return this.devicePolicy == DeviceChangePolicy.NOT_ALLOW_DEVICE_CHANGE;
   }
}

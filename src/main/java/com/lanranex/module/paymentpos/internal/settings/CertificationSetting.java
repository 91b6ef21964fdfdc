/*
 * Lists two certification settings; the enum has no values or lookup helpers.
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum CertificationSetting {
   CERTIFICATION_MODE,
   CERTIFICATION_FORCE_BOX_KEYS_UPDATE
}

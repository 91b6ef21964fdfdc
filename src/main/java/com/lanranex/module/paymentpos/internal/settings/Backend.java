/*
 * Lists the two backend choices, DISPEXT and PUP, as plain constants.
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum Backend {
   DISPEXT,
   PUP
}

/*
 * Identifies which side is involved: the commerce or the cardholder.
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum Party {
   COMMERCE,
   CARDHOLDER
}

/*
 * The three module statuses: UNINITIALIZED, READY and WORKING.
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum Status {
   UNINITIALIZED,
   READY,
   WORKING
}

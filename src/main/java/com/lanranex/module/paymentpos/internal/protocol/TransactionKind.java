/*
 * Declares a single transaction kind, DONATIONS, and exposes no fields or accessors.
 */
package com.lanranex.module.paymentpos.internal.protocol;

public enum TransactionKind {
   DONATIONS(0);

   private TransactionKind(int code) {
   }
}

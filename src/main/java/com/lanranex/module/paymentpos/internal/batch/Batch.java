package com.lanranex.module.paymentpos.internal.batch;

import java.util.List;

import kotlinx.datetime.LocalDateTime;

/**
 * Holds a timestamp and a result list. getItems returns the stored list itself rather than a copy,
 * so callers share it.
 */
public final class Batch {
   private LocalDateTime timestamp;
   private List<TransactionResult2> items;

   public final LocalDateTime getTimestamp() {
      return this.timestamp;
   }

   public final List<TransactionResult2> getItems() {
      return this.items;
   }
}

package com.lanranex.module.paymentpos.internal.batch;

import java.util.List;

import kotlinx.datetime.LocalDateTime;

/**
 * Holds a timestamp and a result list. getItems returns the stored list itself rather than a copy,
 * so callers share it.
 */
public final class Batch {
   private LocalDateTime timestamp;
   private List<InternalTransactionResult> items;

   /**
    * The timestamp is the oldest item's date and time (null for an empty list), so that handing it
    * back as the next query's maxDate continues the list from where this batch ends.
    */
   public Batch(List<InternalTransactionResult> items) {
      this.items = items;
      for (InternalTransactionResult item : items) {
         if (this.timestamp == null || item.getDatetime().compareTo(this.timestamp) < 0) {
            this.timestamp = item.getDatetime();
         }
      }
   }

   public final LocalDateTime getTimestamp() {
      return this.timestamp;
   }

   public final List<InternalTransactionResult> getItems() {
      return this.items;
   }
}

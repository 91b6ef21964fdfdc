/*
 * Static helpers that read the current time from the system clock, either as local or UTC
 * date-time, zone offset or epoch seconds. Each call reads the clock separately, so combining two
 * calls does not give one instant.
 */
package com.lanranex.module.paymentpos.internal.support;

import kotlinx.datetime.Clock;
import kotlinx.datetime.LocalDateTime;
import kotlinx.datetime.TimeZone;
import kotlinx.datetime.TimeZoneKt;

public final class DateTimes {
   private DateTimes() {
   }

   /**
    * Returns the system zone's offset at this instant as a string, so the result can change across
    * daylight-saving transitions.
    */
   public static String currentOffset() {
      return TimeZoneKt.offsetAt(TimeZone.Companion.currentSystemDefault(), Clock.System.INSTANCE.now()).toString();
   }

   public static LocalDateTime currentLocalDateTime() {
      return TimeZoneKt.toLocalDateTime(Clock.System.INSTANCE.now(), TimeZone.Companion.currentSystemDefault());
   }

   public static LocalDateTime currentUtcDateTime() {
      return TimeZoneKt.toLocalDateTime(Clock.System.INSTANCE.now(), TimeZone.Companion.getUTC());
   }

   /**
    * Returns whole seconds since the Unix epoch, with no dependence on the time zone.
    */
   public static long currentEpochSeconds() {
      return Clock.System.INSTANCE.now().getEpochSeconds();
   }
}

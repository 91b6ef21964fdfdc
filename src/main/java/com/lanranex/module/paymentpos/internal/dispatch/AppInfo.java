/*
 * Holds the application name and version as fixed constants; the private constructor prevents
 * instances.
 */
package com.lanranex.module.paymentpos.internal.dispatch;

public final class AppInfo {
   public static final String version = "2.10.3";
   public static final String appName = "PaymentPOS";

   private AppInfo() {
   }

   public static String getVersion() {
      return version;
   }

   public static String getAppName() {
      return appName;
   }
}

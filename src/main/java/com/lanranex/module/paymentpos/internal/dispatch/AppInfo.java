package com.lanranex.module.paymentpos.internal.dispatch;

public final class AppInfo {
   public static final AppInfo instance = new AppInfo();
   private static final String version = "2.10.3";
   private static final String appName = "PaymentPOS";

   private AppInfo() {
   }

   /**
    * Both getters return fixed constants, never null.
    */
   public static String getVersion() {
      return version;
   }

   public static String getAppName() {
      return appName;
   }
}

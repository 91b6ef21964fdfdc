package com.lanranex.module.paymentpos.internal.protocol;

public enum ReadingType2 {
   MAGSTRIPE("0"),
   FALLBACK_NO_EMV("1"),
   FALLBACK_EMV("2"),
   MANUAL("3"),
   /**
    * UNKNOWN carries no code, so getCode() returns null for it. Callers comparing codes must
    * handle that.
    */
   UNKNOWN((String)null);

   private final String code;

   // Creates the companion holder instance
   static {
      // The instance is created and discarded. The byte argument is ignored.
      new ConstructorTag((byte)0);
   }

   private ReadingType2(String code) {
      this.code = code;
   }

   public final String getCode() {
      return this.code;
   }

   public static final class ConstructorTag {
      private ConstructorTag() {
      }

      public ConstructorTag(byte marker) {
         this();
      }
   }
}

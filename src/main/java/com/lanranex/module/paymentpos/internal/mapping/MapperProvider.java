package com.lanranex.module.paymentpos.internal.mapping;

public final class MapperProvider {
   private MapperProvider() {
   }

   /**
    * Every call returns the same shared Base64Decoder.INSTANCE.
    */
   public static StringMapper getMapper() {
      return Base64Decoder.INSTANCE;
   }
}

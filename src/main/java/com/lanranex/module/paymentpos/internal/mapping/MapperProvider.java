package com.lanranex.module.paymentpos.internal.mapping;

public final class MapperProvider {
   public static final MapperProvider instance = new MapperProvider();

   private MapperProvider() {
   }

   /**
    * Every call returns the same shared Base64Decoder.INSTANCE, cast to StringMapper.
    */
   public static StringMapper getMapper() {
      return (StringMapper)Base64Decoder.INSTANCE;
   }
}

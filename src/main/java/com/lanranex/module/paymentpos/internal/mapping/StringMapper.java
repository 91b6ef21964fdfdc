/*
 * Contract for one text-to-text mapping; MapperProvider returns the shared implementation.
 */
package com.lanranex.module.paymentpos.internal.mapping;

public interface StringMapper {
   String map(String text);
}

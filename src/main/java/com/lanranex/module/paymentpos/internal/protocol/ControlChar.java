/*
 * Pairs each control-character name with a byte from getValue. For example, STX is 2, ACK is 6 and
 * RES is 49.
 */
package com.lanranex.module.paymentpos.internal.protocol;

public enum ControlChar {
   STX((byte)2),
   ETX((byte)3),
   EOT((byte)4),
   ENQ((byte)5),
   ACK((byte)6),
   DLE((byte)16),
   NAK((byte)21),
   ETB((byte)23),
   REQ((byte)48),
   RES((byte)49);

   private final byte value;

   private ControlChar(byte value) {
      this.value = value;
   }

   public final byte getValue() {
      return this.value;
   }
}

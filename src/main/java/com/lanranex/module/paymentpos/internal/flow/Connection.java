/*
 * Declares a connection lifecycle: register a Message listener, connect, send EventType values,
 * reset and disconnect.
 */
package com.lanranex.module.paymentpos.internal.flow;

import com.lanranex.module.paymentpos.internal.message2.Message;
import com.lanranex.module.paymentpos.internal.protocol.EventType;

public interface Connection {
   void setListener(Message listener);

   void connect();

   void send(EventType event);

   void reset();

   void disconnect();
}

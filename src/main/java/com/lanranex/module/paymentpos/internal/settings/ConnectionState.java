/*
 * The four connection states, in their declared order from Disconnected to Disconnecting.
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum ConnectionState {
   Disconnected,
   Connecting,
   Connected,
   Disconnecting
}

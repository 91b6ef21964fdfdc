/*
 * The two connection transports: TCP/IP or serial.
 */
package com.lanranex.module.paymentpos.internal.settings;

public enum ConnectionType {
   TCPIP,
   SERIAL
}

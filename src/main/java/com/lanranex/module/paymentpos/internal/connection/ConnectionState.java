package com.lanranex.module.paymentpos.internal.connection;

/**
 * ConnectionState - Enum Definition
 *
 * Defines the states reported while a connection with the POS is being established.
 */
public enum ConnectionState {
  /** The connection with the POS could not be established. */
  UNABLE_TO_CONNECT,
  /** A protocol is being performed. */
  PERFORMING_PROTOCOL
}

package com.lanranex.module.paymentpos.internal.batch

import com.lanranex.module.paymentpos.internal.settings.ConnectionType

/**
 * Base class of a connection.
 * @property name connection name.
 * @property type connection type. See [ConnectionType].
 */
abstract class Connection(
    val name: String,
    val type: ConnectionType,
) {
    /**
     * Serial number of the terminal.
     */
    var serialNumber: String? = null

    /**
     * Name of the terminal's software.
     */
    var softwareName: String? = null

    /**
     * Version of the terminal's software.
     */
    var softwareVersion: String? = null

    /**
     * Manufacturer code (two characters).
     */
    var manufacturerCode: String? = null

    /**
     * Manufacturer name.
     */
    var manufacturerName: String? = null

    /**
     * Model code (two characters).
     */
    var modelCode: String? = null

    /**
     * Model name.
     */
    var modelName: String? = null

    /**
     * Connection enabled.
     */
    var enabled: Boolean = false
}

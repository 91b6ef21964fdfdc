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
     * Connection label.
     */
    var label: String? = null

    /**
     * Connection description.
     */
    var description: String? = null

    /**
     * Device vendor.
     */
    var vendor: String? = null

    /**
     * Device model.
     */
    var model: String? = null

    /**
     * Device firmware version.
     */
    var firmwareVersion: String? = null

    /**
     * Device location.
     */
    var location: String? = null

    /**
     * Comment.
     */
    var comment: String? = null

    /**
     * Connection enabled.
     */
    var enabled: Boolean = false
}

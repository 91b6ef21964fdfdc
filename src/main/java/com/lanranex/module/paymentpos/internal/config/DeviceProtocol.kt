package com.lanranex.module.paymentpos.internal.config

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.settings.Backend

/**
 * A base class for wrappers
 *
 * @property device [Connection] The device connection information
 *
 * @property deviceProtocolType [Backend] The device protocol identifier; an engine may replace it
 * with the one its initialization parameters name
 */
internal abstract class DeviceProtocol ( var deviceProtocolType: Backend, val device: Connection
){
    /**
     * The transport is created once, during construction, from device. An unsupported Connection
     * type makes construction throw.
     */
    protected val connection = DeviceConnectionFactory.create(device)


    /**
     * Opens the session with the terminal and runs its initialization; [closeSession] ends it.
     *
     * @param parameters [HashMap] of [String] parameters
     */
    abstract fun openSession(parameters: HashMap<String, String>?)

    abstract fun completeTransaction(parameters: HashMap<String, String>)

    /**
     * Start reading a card on the POS
     */
    abstract fun readCard()

    abstract fun closeSession()

    abstract fun processMessage(data: ByteArray?)
}

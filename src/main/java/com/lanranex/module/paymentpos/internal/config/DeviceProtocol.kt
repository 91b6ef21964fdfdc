package com.lanranex.module.paymentpos.internal.config

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.settings.Backend

/**
 * A base class for wrappers
 *
 * @property device [Connection] The device connection information
 *
 * @param deviceProtocolType [Backend] The device protocol identifier
 */
internal abstract class DeviceProtocol ( deviceProtocolType: Backend, val device: Connection
){
    /**
     * The transport is created once, during construction, from device. An unsupported Connection
     * type makes construction throw.
     */
    protected val connection = DeviceConnectionFactory.create(device)


    companion object
    /**
     * Open a communication session with POS
     *
     * @param parameters [HashMap] of [String] parameters
     */
    abstract fun startTransaction(parameters: HashMap<String, String>)

    abstract fun completeTransaction(parameters: HashMap<String, String>)

    /**
     * Cancel a communication session with POS
     */
    abstract fun cancelTransaction()

    abstract fun closeSession()

    abstract fun processMessage(data: ByteArray)
}

/*
 * Keeps the connected device's serial number in ParameterStore so that a device swap can be
 * detected. Each write is followed by save.
 */
package com.lanranex.module.paymentpos.internal.support

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.dispatch.ParameterStore
import com.lanranex.module.paymentpos.internal.settings.SettingKey

internal object DeviceSerialHelper {

    fun isSerialChanged(device: Connection): Boolean {
        val storedSerial = ParameterStore.instance.getParameter(SettingKey.DEVICE_SERIAL_NUMBER)
        // An empty stored serial means none is recorded yet, so the first device never counts as
        // changed.
        return storedSerial.isNotEmpty() && storedSerial != device.serialNumber
    }

    fun storeSerial(device: Connection) {
        val store = ParameterStore.instance
        // This throws if the device has no serial number.
        store.setParameter(SettingKey.DEVICE_SERIAL_NUMBER, device.serialNumber!!)
        store.save()
    }

    fun clearStoredSerial() {
        val store = ParameterStore.instance
        store.setParameter(SettingKey.DEVICE_SERIAL_NUMBER, "")
        store.setParameter(SettingKey.COMMERCE_NUMBER, "")
        store.save()
    }
}

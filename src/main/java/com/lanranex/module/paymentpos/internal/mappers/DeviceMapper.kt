/*
 * Turns a public Device description into the internal Connection used to reach the terminal,
 * choosing the connection class from the device's runtime type.
 */
package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.Device
import com.lanranex.module.paymentpos.DeviceSerial
import com.lanranex.module.paymentpos.DeviceTcpip
import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.batch.SerialPortConnection
import com.lanranex.module.paymentpos.internal.batch.TcpIpConnection

object DeviceMapper {

	/**
	 * Only DeviceTcpip and DeviceSerial are mapped; any other Device subtype yields null, so
	 * callers must check for it.
	 */
	fun toInternalDevice(publicDevice: Device): Connection? =
			when (publicDevice) {
				is DeviceTcpip -> TcpIpConnection(
						publicDevice.name,
						publicDevice.ipAddress,
						publicDevice.port
				)
				is DeviceSerial -> SerialPortConnection(publicDevice.name, publicDevice.commPort)
				else            -> null
			}
}

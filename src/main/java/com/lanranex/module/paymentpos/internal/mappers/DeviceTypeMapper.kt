/*
 * Maps ConnectionType to DeviceType by constant name; a name that DeviceType lacks makes valueOf
 * throw IllegalArgumentException.
 */
package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.DeviceType
import com.lanranex.module.paymentpos.internal.settings.ConnectionType

object DeviceTypeMapper {

	fun toPublicDeviceType(internalDeviceType: ConnectionType): DeviceType =
			DeviceType.valueOf(internalDeviceType.name)
}

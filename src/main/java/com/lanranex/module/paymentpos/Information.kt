package com.lanranex.module.paymentpos

/**
 * Information about the library, the commerce and the connected payment POS device.
 * The device fields stay null while no device is initialized.
 * @property libraryStatus Current library status.
 * @property environment Name of the current environment.
 */
class Information(val libraryStatus: LibraryStatus, val environment: String) {
    var commerceName: String? = null
    var commerceAddress: String? = null
    var commerceNumber: String? = null
    var commerceCurrency: Currency? = null

    var deviceType: DeviceType? = null
    var deviceName: String? = null
    var deviceSerialNumber: String? = null
    var deviceManufacturer: String? = null
    var deviceManufacturerName: String? = null
    var deviceModel: String? = null
    var deviceModelName: String? = null
    var deviceSoftwareName: String? = null
    var deviceSoftwareVersion: String? = null
}

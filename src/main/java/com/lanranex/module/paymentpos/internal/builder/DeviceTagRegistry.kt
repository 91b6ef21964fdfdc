package com.lanranex.module.paymentpos.internal.builder

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.dispatch.DeviceCatalog
import com.lanranex.module.paymentpos.internal.protocol.ProprietaryDataTag
import com.lanranex.module.paymentpos.internal.protocol.ProprietaryDataTagParameters
import com.lanranex.module.paymentpos.internal.protocol.TagDirection
import com.lanranex.module.paymentpos.internal.protocol.TransactionKind

/**
 * Proprietary tag names per manufacturer. tagLength matches the length of the tag strings: 4 for
 * PX05 and VX07, 2 for 5F.
 */
object DeviceTagRegistry {

    private val tagTablesByDevice: HashMap<String, ProprietaryDataTag> = hashMapOf(
        DeviceCatalog.ManufacturerRegistry.Pax.code to ProprietaryDataTag(
            tagLength = 4,
            lengthLength = 3,
            isLengthHexadecimal = false,
            tagTypes = hashMapOf(
                TransactionKind.DONATIONS to ProprietaryDataTagParameters(
                    available = true,
                    inTag = "PX05",
                    outTag = "PX04"
                )
            )
        ),
        DeviceCatalog.ManufacturerRegistry.Verifone.code to ProprietaryDataTag(
            tagLength = 4,
            lengthLength = 3,
            isLengthHexadecimal = false,
            tagTypes = hashMapOf(
                TransactionKind.DONATIONS to ProprietaryDataTagParameters(
                    available = true,
                    inTag = "VX07",
                    outTag = "VX06"
                )
            )
        ),
        DeviceCatalog.ManufacturerRegistry.Ingenico.code to ProprietaryDataTag(
            tagLength = 2,
            lengthLength = 2,
            isLengthHexadecimal = true,
            tagTypes = hashMapOf(
                TransactionKind.DONATIONS to ProprietaryDataTagParameters(
                    available = true,
                    inTag = "5F",
                    outTag = "5F"
                )
            )
        )
    )

    /**
     * The map is keyed by manufacturer code but looked up with device.manufacturerCode, so both must hold the
     * same code. Unknown devices give null. JvmStatic lets Java call it as a static method.
     */
    @JvmStatic
    fun findTagTable(device: Connection): ProprietaryDataTag? = tagTablesByDevice[device.manufacturerCode]

    /**
     * This is null when the device or the transaction kind has no entry. Ingenico uses 5F in both
     * directions.
     */
    fun findTagName(device: Connection, tagType: TransactionKind, tagDirection: TagDirection): String? =
        findTagTable(device)?.tagTypes?.get(tagType)?.let { p ->
            when (tagDirection) {
                TagDirection.IN -> p.inTag
                TagDirection.OUT -> p.outTag
            }
        }
}

package com.lanranex.module.paymentpos.internal.settings

import com.lanranex.module.paymentpos.internal.messages.LanguageStrings
import com.lanranex.module.paymentpos.internal.messages.SpanishMessages

/**
 * The errors reported to the listeners. Each constant carries its numeric code; its text is the
 * `ERROR_<code>` string of the current language.
 *
 * @property code numeric error code, 8000 to 8405.
 */
enum class ErrorCode(val code: Int) {
    UNMANAGED_ERROR(8000),
    INVALID_CARD(8003),
    INVALID_BOX(8004),
    CANCELLED(8005),
    DEVICE_INCORRECT_DATA(8100),
    DEVICE_UNABLE_TO_COMMUNICATE(8101),
    DEVICE_INTERNAL_PROTOCOL_ERROR(8102),
    DEVICE_OPERATION_CANCELLED(8103),
    DEVICE_UPDATE_FAILED(8104),
    DEVICE_NEW_UPDATE_REBOOTING(8105),
    DEVICE_UPDATE_NEEDED(8208),
    DEVICE_NOT_INITIALIZED(8209),
    DEVICE_NOT_OPERATING(8210),
    DEVICE_BUSY(8211),
    DEVICE_CHANGED(8212),
    UPDATE_PROTOCOL_CONNECTING_TO_HOST(8301),
    UPDATE_PROTOCOL_PERFORMING_PROTOCOL(8302),
    HOST_PROTOCOL_PROCESSING_INPUT_DATA(8401),
    HOST_PROTOCOL_CONNECTING_TO_HOST(8402),
    HOST_PROTOCOL_SENDING_INPUT_FRAME(8403),
    HOST_PROTOCOL_RECEIVING_OUTPUT_FRAME(8404),
    HOST_PROTOCOL_PARSING_OUTPUT_DATA(8405);

    /**
     * The error text in the language set in LanguageStrings, read at each call.
     */
    val message: String
        get() = LanguageStrings.getString(SpanishMessages.fromName("ERROR_$code"))
}

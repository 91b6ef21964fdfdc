/*
 * Builds the code 0110 transaction reply. Tags collected through putTag are passed to
 * TagListBuilder.encodeTags, and the encoded list is preceded by its length and followed by the
 * status code, which defaults to ERROR.
 */
package com.lanranex.module.paymentpos.internal.messages2

import com.lanranex.module.paymentpos.internal.requests.TagListFrame

internal class TransactionResponse(lengthPrefixed: Boolean) : BaseResponse("0110",lengthPrefixed), TagListFrame {

    enum class Status(val code: String) {
        ERROR("0000"),
        READ_RECEIVED_NO_ACTIONS("0001"),
        READ_RECEIVED_REQUEST_DIGITAL_SIGNATURE("0002"),
        TRANSACTION_APPROVED("0003"),
        TRANSACTION_APPROVED_REQUEST_DIGITAL_SIGNATURE("0004")
    }

    private val tags = HashMap<String, String>()

    var status: Status = Status.ERROR

    override fun buildPayload(): ByteArray {
        val sb = StringBuilder()

        val tagListString = TagListFrame.TagListBuilder.encodeTags(this, tags)
        // The length is the character count padded to four digits, so a 26-character list gives
        // "0026", then the list, then the status code.
        sb.append(tagListString.length.toString().padStart(4, '0'))
        sb.append(tagListString)
        sb.append(status.code)

        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }

    override fun putTag(tag: String, value: String) {
        tags[tag] = value
    }
}

/*
 * Parses a card-read record into an entry mode, two track strings and several text fields, reading
 * one fixed-width field after another from offset 0. A running offset advances by each declared
 * width whether or not the field is kept, so resizing or removing any width shifts every later
 * field. Text comes from decodeText, which trims NUL padding, so a stored string can be shorter
 * than its width. Two raw flag bytes at offsets 463 and 464 close the record, so input must hold
 * 465 bytes.
 */
package com.lanranex.module.paymentpos.internal.messages3

import com.lanranex.module.paymentpos.internal.model.CardEntryMode

class CardReadMessage : RecordMessage(
    tag = 0x005A,
    kind = 19
) {

    private val cardTypeLength = 1
    /**
     * This holds MAGSTRIPE until parse assigns the value decoded from the first byte.
     */
    var cardType: CardEntryMode = CardEntryMode.MAGSTRIPE
        private set

    private val track1Length = 46
    private var track1: String = ""
    val track1Value: String get() = track1

    private val track2Length = 16
    private var track2: String = ""
    val track2Value: String get() = track2

    private val field3Length = 20
    var field3: String = ""
        private set

    private val field4Length = 27
    var field4: String = ""
        private set

    private val field5Length = 7
    var field5: String = ""
        private set

    private val field6Length = 5
    var field6: String = ""
        private set

    private val field7Length = 1

    private val field8Length = 21
    var field8: String = ""
        private set

    private val field9Length = 14
    private val field10Length = 14
    private val field11Length = 14
    private val field12Length = 14
    private val field13Length = 9
    private val field14Length = 21
    private val field15Length = 5

    private val field16Length = 25
    var field16: String = ""
        private set

    /**
     * The card brand (e.g. "VISA"), the text of field16.
     */
    fun brand(): String = field16

    private val field17Length = 25
    var field17: String = ""
        private set

    private val field18Length = 7

    private val field19Length = 25
    var field19: String = ""
        private set

    private val field20Length = 25
    var field20: String = ""
        private set

    private val field21Length = 41
    private val field22Length = 65
    private val field23Length = 15

    private val flagLength = 1
    var flag: Boolean = false
        private set

    private val flagLength2 = 1

    override fun parse(data: ByteArray) {
        var offset = 0

        // The one-byte entry code is decoded as text and mapped through CardEntryMode.fromCode
        // before it goes to checkEnum.
        cardType = checkEnum(
            CardEntryMode.fromCode(
                decodeText(data, offset, cardTypeLength)
            )
        )
        offset += cardTypeLength

        // track1 occupies bytes 1 to 46 and track2 occupies bytes 47 to 62.
        track1 = checkText(
            value = decodeText(data, offset, track1Length),
            expectedSize = track1Length
        )
        offset += track1Length

        track2 = checkText(
            value = decodeText(data, offset, track2Length),
            expectedSize = track2Length
        )
        offset += track2Length

        // field3, field4, field5 and field6 start at 63, 83, 110 and 117.
        field3 = checkText(
            value = decodeText(data, offset, field3Length),
            expectedSize = field3Length
        )
        offset += field3Length

        field4 = checkText(
            value = decodeText(data, offset, field4Length),
            expectedSize = field4Length
        )
        offset += field4Length

        field5 = checkText(
            value = decodeText(data, offset, field5Length),
            expectedSize = field5Length
        )
        offset += field5Length

        field6 = checkText(
            value = decodeText(data, offset, field6Length),
            expectedSize = field6Length
        )
        offset += field6Length

        // Field7 at offset 122 is read and its result is dropped, so only the offset advance
        // matters.
        checkText(
            value = decodeText(data, offset, field7Length),
            expectedSize = field7Length
        )
        offset += field7Length

        field8 = checkText(
            value = decodeText(data, offset, field8Length),
            expectedSize = field8Length
        )
        offset += field8Length

        // Fields 9 to 15 are read without being stored. Their widths are four of 14, then 9, 21
        // and 5, which makes 91 bytes from offset 144, so field16 starts at 235.
        checkText(
            value = decodeText(data, offset, field9Length),
            expectedSize = field9Length
        )
        offset += field9Length

        checkText(
            value = decodeText(data, offset, field10Length),
            expectedSize = field10Length
        )
        offset += field10Length

        checkText(
            value = decodeText(data, offset, field11Length),
            expectedSize = field11Length
        )
        offset += field11Length

        checkText(
            value = decodeText(data, offset, field12Length),
            expectedSize = field12Length
        )
        offset += field12Length

        checkText(
            value = decodeText(data, offset, field13Length),
            expectedSize = field13Length
        )
        offset += field13Length

        checkText(
            value = decodeText(data, offset, field14Length),
            expectedSize = field14Length
        )
        offset += field14Length

        checkText(
            value = decodeText(data, offset, field15Length),
            expectedSize = field15Length
        )
        offset += field15Length

        // field16, the value that brand() returns, covers bytes 235 to 259, and field17 follows at
        // 260.
        field16 = checkText(
            value = decodeText(data, offset, field16Length),
            expectedSize = field16Length
        )
        offset += field16Length

        field17 = checkText(
            value = decodeText(data, offset, field17Length),
            expectedSize = field17Length
        )
        offset += field17Length

        // field18 at 285 is skipped the same way, which puts field19 at 292 and field20 at 317.
        checkText(
            value = decodeText(data, offset, field18Length),
            expectedSize = field18Length
        )
        offset += field18Length

        field19 = checkText(
            value = decodeText(data, offset, field19Length),
            expectedSize = field19Length
        )
        offset += field19Length

        field20 = checkText(
            value = decodeText(data, offset, field20Length),
            expectedSize = field20Length
        )
        offset += field20Length

        // Fields 21 to 23 (41, 65 and 15 bytes) are dropped, and they move the offset from 342 to
        // 463.
        checkText(
            value = decodeText(data, offset, field21Length),
            expectedSize = field21Length
        )
        offset += field21Length

        checkText(
            value = decodeText(data, offset, field22Length),
            expectedSize = field22Length
        )
        offset += field22Length

        checkText(
            value = decodeText(data, offset, field23Length),
            expectedSize = field23Length
        )
        offset += field23Length

        // flag takes the raw byte at 463 through checkFlag and is true for any nonzero value.
        flag = checkFlag(data[offset].toInt() != 0)
        offset += flagLength

        // The final byte at 464 goes through checkFlag but is not stored. The offset is not
        // advanced afterwards because nothing follows.
        checkFlag(data[offset].toInt() != 0)
    }
}

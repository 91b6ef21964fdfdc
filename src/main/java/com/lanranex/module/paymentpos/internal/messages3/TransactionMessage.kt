/*
 * Parses a fixed-layout transaction record of 22 consecutive text fields and stores nine of them:
 * header, the three tracks, pan, expiry and the three foreign amount and currency fields. A
 * running offset grows by each declared width whether or not the field is kept, so every later
 * field depends on all earlier widths. Each field is cut by decodeText, trimmed of NUL padding and
 * passed to checkText. The record ends at byte 1265, and shorter input makes copyOfRange throw
 * after the earlier fields have already been assigned.
 */
package com.lanranex.module.paymentpos.internal.messages3

class TransactionMessage : RecordMessage(
    tag = 0x009A,
    kind = 8
) {

    private val headerLength = 5
    var header: String = ""
        private set

    private val track1Length = 65
    var track1: String = ""
        private set

    private val track2Length = 257
    var track2: String = ""
        private set

    private val track3Length = 511
    var track3: String = ""
        private set

    private val panLength = 33
    var pan: String = ""
        private set

    private val expiryLength = 21
    var expiry: String = ""
        private set

    private val dataLength = 253
    private val field8Length = 7

    private val field10Length = 11

    private val field12Length = 5
    private val field14Length = 6
    var foreignAmount: String = ""
        private set

    private val field15Length = 3
    var foreignCurrencyAlpha: String = ""
        private set

    private val field16Length = 5
    private val field18Length = 3
    private val field20Length = 5
    private val field22Length = 17
    private val field24Length = 3
    private val field26Length = 5
    private val field28Length = 9
    private val field30Length = 5

    private val field32Length = 3
    var foreignCurrencyCode: String = ""
        private set

    private val field33Length = 33

    override fun parse(data: ByteArray) {
        var offset = 0

        // header is the first five bytes. Because decodeText trims NULs, a header that is all
        // padding is stored as an empty string.
        header = checkText(
            value = decodeText(data, offset, headerLength),
            expectedSize = headerLength
        )
        offset += headerLength

        // The three tracks take 65, 257 and 511 bytes and start at 5, 70 and 327.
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

        track3 = checkText(
            value = decodeText(data, offset, track3Length),
            expectedSize = track3Length
        )
        offset += track3Length

        // pan begins at 838 and expiry at 871.
        pan = checkText(
            value = decodeText(data, offset, panLength),
            expectedSize = panLength
        )
        offset += panLength

        expiry = checkText(
            value = decodeText(data, offset, expiryLength),
            expectedSize = expiryLength
        )
        offset += expiryLength

        // The 253-byte block at 892 is read and its result dropped. The same happens to field8,
        // field10 and field12, which carry the offset to 1168.
        checkText(
            value = decodeText(data, offset, dataLength),
            expectedSize = dataLength
        )
        offset += dataLength

        checkText(
            value = decodeText(data, offset, field8Length),
            expectedSize = field8Length
        )
        offset += field8Length

        checkText(
            value = decodeText(data, offset, field10Length),
            expectedSize = field10Length
        )
        offset += field10Length

        checkText(
            value = decodeText(data, offset, field12Length),
            expectedSize = field12Length
        )
        offset += field12Length

        // foreignAmount is six bytes at 1168, and foreignCurrencyAlpha follows at 1174.
        foreignAmount = checkText(
            value = decodeText(data, offset, field14Length),
            expectedSize = field14Length
        )
        offset += field14Length

        foreignCurrencyAlpha = checkText(
            value = decodeText(data, offset, field15Length),
            expectedSize = field15Length
        )
        offset += field15Length

        // Fields 16 through 30 are all skipped. Their widths 5, 3, 5, 17, 3, 5, 9 and 5 add 52
        // bytes and move the offset from 1177 to 1229.
        checkText(
            value = decodeText(data, offset, field16Length),
            expectedSize = field16Length
        )
        offset += field16Length

        checkText(
            value = decodeText(data, offset, field18Length),
            expectedSize = field18Length
        )
        offset += field18Length

        checkText(
            value = decodeText(data, offset, field20Length),
            expectedSize = field20Length
        )
        offset += field20Length

        checkText(
            value = decodeText(data, offset, field22Length),
            expectedSize = field22Length
        )
        offset += field22Length

        checkText(
            value = decodeText(data, offset, field24Length),
            expectedSize = field24Length
        )
        offset += field24Length

        checkText(
            value = decodeText(data, offset, field26Length),
            expectedSize = field26Length
        )
        offset += field26Length

        checkText(
            value = decodeText(data, offset, field28Length),
            expectedSize = field28Length
        )
        offset += field28Length

        checkText(
            value = decodeText(data, offset, field30Length),
            expectedSize = field30Length
        )
        offset += field30Length

        // foreignCurrencyCode is the three bytes at 1229, separate from foreignCurrencyAlpha,
        // which was read at 1174.
        foreignCurrencyCode = checkText(
            value = decodeText(data, offset, field32Length),
            expectedSize = field32Length
        )
        offset += field32Length

        // The last field, 33 bytes at 1232, is read and discarded. The offset is not advanced
        // because nothing follows.
        checkText(
            value = decodeText(data, offset, field33Length),
            expectedSize = field33Length
        )
    }
}

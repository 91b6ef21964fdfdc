/*
 * Decodes one framed, LZW-compressed message into response records. parse uses extractPayload to
 * strip the frame and decompress it, then reads the tag count and tag list. It then walks that
 * many tag/kind/size/data blocks, builds a message object for each block tag it recognises and
 * appends it to records. Decoding stops without error at the first count or length that does not
 * fit, and keeps whatever was already added.
 */
package com.lanranex.module.paymentpos.internal.checksum

import com.lanranex.module.paymentpos.internal.mapping.LzwCodec
import com.lanranex.module.paymentpos.internal.messages3.AuthorisationMessage
import com.lanranex.module.paymentpos.internal.messages3.CardReadMessage
import com.lanranex.module.paymentpos.internal.messages3.DisplayMessage
import com.lanranex.module.paymentpos.internal.messages3.ReceiptMessage
import com.lanranex.module.paymentpos.internal.messages3.ReferenceMessage
import com.lanranex.module.paymentpos.internal.messages3.RecordMessage
import com.lanranex.module.paymentpos.internal.messages3.ResultMessage
import com.lanranex.module.paymentpos.internal.messages3.TransactionMessage
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

@Suppress("unused")
class FrameDecoder {
    /**
     * Only parse fills this list and nothing here clears it, so repeated parse calls collect
     * records from every frame.
     */
    val records = ArrayList<RecordMessage>()

    fun parse(frameEncapsulated: ByteArray) {
        val payload = extractPayload(frameEncapsulated)

        // Eight bytes hold the leading total-size int and the tag-count int at offset 4. An empty
        // array from a failed extractPayload also stops here.
        if (payload.size < 8) {
            return
        }

        val tags = ArrayList<Short>()

        val tagCount: Int = ConversionUtils.bytesToInt(payload, 4)
        // Limits the count to what fits after the 8-byte header at 2 bytes per tag. For example, a
        // 20-byte payload allows at most (20 - 8) / 2 = 6 tags.
        if (tagCount < 0 || tagCount > (payload.size - 8) / 2) {
            return
        }
        for (i in 0 until tagCount) {
            val elementPosition = 8 + i * 2
            val tag = ConversionUtils.bytesToShortAt(payload, elementPosition)
            tags.add(tag)
        }

        if (tags.size > 0) {
            // Blocks follow the tag list. The loop reads one block per listed tag, but each
            // block's own tag, not the list entry, picks the message type.
            var offset = 8 + (tags.size shl 1)

            // each block: tag (2 bytes), kind (1 byte), size (4 bytes), data
            for (i in 0 until tags.size) {
                // Seven bytes is the smallest block header: 2 for the tag, 1 for the kind and 4
                // for the size.
                if (offset < 0 || payload.size - offset < 7) {
                    break
                }

                val tag = ConversionUtils.bytesToShortAt(payload, offset)
                offset += 2

                // offset + 1 skips the kind byte, which nothing here reads.
                val size = ConversionUtils.bytesToInt(payload, offset + 1)
                // The data must fit after the 5 header bytes still ahead. With a 30-byte payload
                // and offset 20 after the tag, size can be at most 30 - 20 - 5 = 5.
                if (size < 0 || size > payload.size - offset - 5) {
                    break
                }

                val block = payload.copyOfRange(offset + 1 + 4, offset + 1 + 4 + size)
                offset += 1 + 4 + size

                // Blocks with other tags still advance offset but add nothing to records.
                var pm: RecordMessage? = null

                if (tag.toInt() == 26) {
                    pm = AuthorisationMessage()
                } else if (tag.toInt() == 42) {
                    pm = ResultMessage()
                } else if (tag.toInt() == 159) {
                    pm = ReferenceMessage()
                } else if (tag.toInt() == 74) {
                    pm = ReceiptMessage()
                } else if (tag.toInt() == 90) {
                    pm = CardReadMessage()
                } else if (tag.toInt() == 154) {
                    pm = TransactionMessage()
                } else if (tag.toInt() == 123) {
                    pm = DisplayMessage()
                }

                if (pm != null) {
                    // A zero-size block still adds a record, but that record is not parsed.
                    if (size > 0) {
                        pm.parse(block)
                    }

                    this.records.add(pm)
                }
            }
        }
    }

    private fun extractPayload(bytes: ByteArray): ByteArray {
        return try {
            // Offsets 1 and 5 match the STX byte and 4-byte length that FrameEncoder.wrapFrame
            // writes before the compressed data. A length past the end of the array throws here
            // and gives an empty payload.
            val compressed = bytes.copyOfRange(5, ConversionUtils.bytesToInt(bytes, 1) + 5)
            LzwCodec.decompress(compressed)
        } catch (_: Exception) {
            ByteArray(0)
        }
    }
}

/*
 * Builds an outgoing frame from the blocks added so far, in the order they were added. encode
 * collects each block's tag into TagList and its bytes into BodyBuffer. encodeBody puts their
 * combined size in front of them, and wrapFrame compresses the result, wraps it in STX, length and
 * ETX, and appends a CRC. Any exception along the way gives an empty array instead of a frame.
 */
package com.lanranex.module.paymentpos.internal.checksum

import com.lanranex.module.paymentpos.internal.mapping.LzwCodec
import com.lanranex.module.paymentpos.internal.message.Block
import com.lanranex.module.paymentpos.internal.framing.PosMessage
import com.lanranex.module.paymentpos.internal.protocol.ControlChar
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

@Suppress("unused")
class FrameEncoder {
    /**
     * The list holds block references, so setters called after addBlock but before encode still
     * reach the output. Nothing here clears the list, so a second encode writes the same blocks
     * again.
     */
    private val blocks = ArrayList<Block>()

    fun addBlock(block: Block) { this.blocks.add(block) }

    fun encode(): ByteArray {
        return try {
            val tagSet = TagList()
            val blockBuffer = BodyBuffer()

            for (blk in this.blocks) {
                tagSet.tags.add(blk.tag)
                blockBuffer.append(blk)
            }

            val content = encodeBody(tagSet, blockBuffer)
            wrapFrame(content)
        } catch (_: Exception) {
            ByteArray(0)
        }
    }

    private fun encodeBody(tagSet: TagList, blockBuffer: BodyBuffer): ByteArray {
        var store = ByteArray(0)

        return try {
            val tagBytes = tagSet.encode()
            val blockBytes = blockBuffer.body

            // The leading size covers the tag list and the blocks but not itself. For example, two
            // tags and 10 bytes of block body give (4 + 2×2) + 10 = 18.
            val totalSize = tagBytes.size + blockBytes.size
            store = store + ConversionUtils.intToBytes(totalSize)
            store = store + tagBytes
            store = store + blockBytes

            store
        } catch (_: Exception) {
            ByteArray(0)
        }
    }

    private fun wrapFrame(payload: ByteArray): ByteArray {
        return try {
            val compressed = LzwCodec.compress(payload)

            // STX, length, compressed payload, ETX, followed by a CRC over all of it
            var packet = ByteArray(0)
            packet = packet + ControlChar.STX.value
            // FrameDecoder reads this length at offset 1 and the compressed data from offset 5.
            packet = packet + ConversionUtils.intToBytes(compressed.size)
            packet = packet + compressed
            packet = packet + ControlChar.ETX.value

            val crc = Crc16.computeCrc(packet)
            packet = packet + PosMessage.MessageFrame.shortToBytes(crc)
            packet
        } catch (_: Exception) {
            ByteArray(0)
        }
    }

    private class TagList {
        val tags = ArrayList<Short>()

        fun encode(): ByteArray {
            var result = ByteArray(0)

            return try {
                // The count comes first so FrameDecoder can read it at payload offset 4, right
                // after the total size.
                result += ConversionUtils.intToBytes(this.tags.size)

                for (tag in this.tags) {
                    val tagData = PosMessage.MessageFrame.shortToBytes(tag)
                    result += tagData
                }

                result
            } catch (_: Exception) {
                ByteArray(0)
            }
        }
    }

    private class BodyBuffer {
        var body = ByteArray(0)
            private set

        /**
         * Writes the tag, the kind byte, the data size and then the data, which is the block
         * layout FrameDecoder.parse walks. blk.encode() runs here, once per block on each encode
         * call.
         */
        fun append(blk: Block) {
            val tagBytes = PosMessage.MessageFrame.shortToBytes(blk.tag)
            body += tagBytes

            body += blk.kind

            val data = blk.encode()
            val sizeBytes = ConversionUtils.intToBytes(data.size)

            body += sizeBytes
            body += data
        }
    }
}

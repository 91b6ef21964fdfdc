/*
 * Assembles outbound terminal requests in two ways. The companion's deviceHeader wraps a
 * RequestBuilder body in a manufacturer prefix followed by a three-digit, zero-padded body length.
 * DeviceRequestBuilder gathers header, routing, trailer and up to four optional blocks and hands
 * them to FrameEncoder in a fixed order. Its blocks start as default-constructed objects, so
 * callers fill them in through the getters, or replace some through the setters, before calling
 * build.
 */
package com.lanranex.module.paymentpos.internal.requests

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.dispatch.DeviceCatalog
import com.lanranex.module.paymentpos.internal.message.ConfigBlock
import com.lanranex.module.paymentpos.internal.message.ConfigMessage
import com.lanranex.module.paymentpos.internal.message.PaymentMessage
import com.lanranex.module.paymentpos.internal.message.RecordBlock
import com.lanranex.module.paymentpos.internal.message.SaleRequest
import com.lanranex.module.paymentpos.internal.message.ShortConfigBlock
import com.lanranex.module.paymentpos.internal.message.VendorInfoMessage
import com.lanranex.module.paymentpos.internal.checksum.FrameEncoder
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

interface RequestBuilder {

    fun getBody() : String

    companion object {
        @JvmStatic
        fun deviceHeader(requestBuilder: RequestBuilder, device: Connection): String {
            val message = StringBuilder()
            when (device.manufacturerCode) {
                DeviceCatalog.ManufacturerRegistry.Pax.code -> {
                    message.append("PX04")
                    message.append(ConversionUtils.padLeft(requestBuilder.getBody().length, 3, '0'))
                    message.append(requestBuilder.getBody())
                    return message.toString()
                }

                DeviceCatalog.ManufacturerRegistry.Verifone.code -> {
                    message.append("VX06")
                    message.append(ConversionUtils.padLeft(requestBuilder.getBody().length, 3, '0'))
                    message.append(requestBuilder.getBody())
                    return message.toString()
                }
            }
            // Reached only when the manufacturer code matches neither case, so nothing has been
            // appended and the result is an empty string.
            return message.toString()
        }
    }

    /**
     * Does not implement RequestBuilder, so it cannot be passed to deviceHeader.
     */
    class DeviceRequestBuilder() {

        private var headerBlock: ConfigMessage = ConfigMessage()
        private var routingBlock: SaleRequest = SaleRequest()
        private val trailer: ConfigBlock = ConfigBlock()
        private var optionalBlockOne: PaymentMessage = PaymentMessage()
        private var optionalBlockTwo: ShortConfigBlock = ShortConfigBlock()
        private var optionalBlockThree: RecordBlock = RecordBlock()
        private var optionalBlockFour: VendorInfoMessage = VendorInfoMessage()

        internal fun setHeaderBlock(headerBlock: ConfigMessage) {
            this.headerBlock = headerBlock
        }

        internal fun getRoutingBlock(): SaleRequest {
            return routingBlock
        }

        internal fun getOptionalBlockOne(): PaymentMessage {
            return optionalBlockOne
        }

        /** The payment block, which carries the CVM requirement of the request. */
        internal fun cvm(): PaymentMessage = optionalBlockOne

        fun getOptionalBlockTwo(): ShortConfigBlock {
            return optionalBlockTwo
        }

        fun getOptionalBlockThree(): RecordBlock {
            return optionalBlockThree
        }

        fun setOptionalBlockThree(block: RecordBlock) {
            this.optionalBlockThree = block
        }

        internal fun getOptionalBlockFour(): VendorInfoMessage {
            return optionalBlockFour
        }

        internal fun setOptionalBlockFour(block: VendorInfoMessage) {
            this.optionalBlockFour = block
        }

        /**
         * The encoder receives header, routing and trailer first, then each optional block whose
         * isPresent is true, in order one to four. The trailer's four fields are overwritten with
         * fixed values on every call, so repeated builds send the same trailer whatever was set
         * before.
         */
        fun build(): ByteArray {

            val requestBuilder = FrameEncoder()

            requestBuilder.addBlock(headerBlock)
            requestBuilder.addBlock(routingBlock)

            trailer.setName("999")
            trailer.setCode("0")
            trailer.setNumber("00000000")
            trailer.setToken("999")
            requestBuilder.addBlock(trailer)

            // Optional blocks are only sent when they carry data
            if (optionalBlockOne.isPresent()) {
                requestBuilder.addBlock(optionalBlockOne)
            }
            if (optionalBlockTwo.isPresent()) {
                requestBuilder.addBlock(optionalBlockTwo)
            }
            if (optionalBlockThree.isPresent()) {
                requestBuilder.addBlock(optionalBlockThree)
            }
            if (optionalBlockFour.isPresent()) {
                requestBuilder.addBlock(optionalBlockFour)
            }

            return requestBuilder.encode()
        }
    }
}

/*
 * Request block with tag 169 and kind 8 that holds 27 text fields plus a flag and a Mode. Set
 * functions or property setters pass each text value through checkText with the width declared
 * next to it. encode writes every field in declaration order: text through stringToBytes at its
 * width, and the flag and mode as single bytes. The order in encode is the layout, so moving one
 * line there moves every field after it.
 */
package com.lanranex.module.paymentpos.internal.message

import com.lanranex.module.paymentpos.internal.types.Mode
import com.lanranex.module.paymentpos.internal.util.ConversionUtils

@Suppress("unused")
class RecordBlock : Block(169.toShort(), 8.toByte()) {
    /**
     * Each ...Size constant is both the limit given to checkText and the width given to
     * stringToBytes, so changing one changes checking and layout together.
     */
    private val typeSize: Int = 3
    private var type: String = ""
    private val field2Size: Int = 5
    private var field2: String = ""
    private val field3Size: Int = 11
    private var field3: String = ""
    private val field4Size: Int = 7
    private var field4: String = ""
    private val field5Size: Int = 3
    private var field5: String = ""
    private val field6Size: Int = 5
    private var field6: String = ""
    private val field7Size: Int = 65
    private var field7: String = ""
    private val field8Size: Int = 5
    private var field8: String = ""
    private val field9Size: Int = 17
    private var field9: String = ""
    private val field10Size: Int = 3
    private var field10: String = ""
    private val recordSize: Int = 7
    private val codeSize: Int = 7
    private val labelSize: Int = 3
    private val field14Size: Int = 5
    private var field14: String = ""
    private val field15Size: Int = 9
    private var field15: String = ""
    private val amountSize: Int = 5
    private val field17Size: Int = 5
    private var field17: String = ""
    private val field18Size: Int = 33
    private var field18: String = ""
    private val field19Size: Int = 21
    private var field19: String = ""
    /**
     * field20 is the widest text field, and its 253 bytes are more than half of the 483 text bytes
     * that come before the flag.
     */
    private val field20Size: Int = 253
    private var field20: String = ""
    private val field21Size: Int = 6
    private var field21: String = ""
    private val field22Size: Int = 5
    private var field22: String = ""
    /**
     * flag and mode start as false and Mode.NONE, and encode writes them even if setFlag or
     * setMode never runs.
     */
    private var flag: Boolean = false
    private var mode: Mode = Mode.NONE
    private val field25Size: Int = 129
    private var field25: String = ""
    private val field26Size: Int = 7
    private var field26: String = ""
    private val field27Size: Int = 33
    private var field27: String = ""
    private val field28Size: Int = 3
    private var field28: String = ""
    private val field29Size: Int = 7
    private var field29: String = ""

    /**
     * Each set function stores the checkText result, not the raw argument, and overwrites the
     * earlier value on every call.
     */
    fun setType(value: String) {
        type = this.checkText(value, this.typeSize)
    }

    fun setField2(value: String) {
        field2 = this.checkText(value, this.field2Size)
    }

    fun setField3(value: String) {
        field3 = this.checkText(value, this.field3Size)
    }

    fun setField4(value: String) {
        field4 = this.checkText(value, this.field4Size)
    }

    fun setField5(value: String) {
        field5 = this.checkText(value, this.field5Size)
    }

    fun setField6(value: String) {
        field6 = this.checkText(value, this.field6Size)
    }

    fun setField7(value: String) {
        field7 = this.checkText(value, this.field7Size)
    }

    fun setField8(value: String) {
        field8 = this.checkText(value, this.field8Size)
    }

    fun setField9(value: String) {
        field9 = this.checkText(value, this.field9Size)
    }

    fun setField10(value: String) {
        field10 = this.checkText(value, this.field10Size)
    }

    /**
     * These four fields are public properties instead of set functions. Their initial "" is stored
     * directly, because a Kotlin property initializer does not call the custom setter. Reading
     * them returns the stored, checked value.
     */
    var recordValue: String = ""
        set(value) {
            field = this.checkText(value, this.recordSize)
        }

    var code: String = ""
        set(value) {
            field = this.checkText(value, this.codeSize)
        }

    var label: String = ""
        set(value) {
            field = this.checkText(value, this.labelSize)
        }

    fun setField14(value: String) {
        field14 = this.checkText(value, this.field14Size)
    }

    fun setField15(value: String) {
        field15 = this.checkText(value, this.field15Size)
    }

    var amount: String = ""
        set(value) {
            field = this.checkText(value, this.amountSize)
        }

    fun setField17(value: String) {
        field17 = this.checkText(value, this.field17Size)
    }

    fun setField18(value: String) {
        field18 = this.checkText(value, this.field18Size)
    }

    fun setField19(value: String) {
        field19 = this.checkText(value, this.field19Size)
    }

    fun setField20(value: String) {
        field20 = this.checkText(value, this.field20Size)
    }

    fun setField21(value: String) {
        field21 = this.checkText(value, this.field21Size)
    }

    fun setField22(value: String) {
        field22 = this.checkText(value, this.field22Size)
    }

    fun setFlag(value: Boolean) {
        flag = this.checkFlag(value)
    }

    /**
     * checkEnum gets the Mode with no width, and encode later narrows the returned value's value
     * to a byte.
     */
    fun setMode(value: Mode) {
        mode = this.checkEnum(value)
    }

    fun setField25(value: String) {
        field25 = this.checkText(value, this.field25Size)
    }

    fun setField26(value: String) {
        field26 = this.checkText(value, this.field26Size)
    }

    fun setField27(value: String) {
        field27 = this.checkText(value, this.field27Size)
    }

    fun setField28(value: String) {
        field28 = this.checkText(value, this.field28Size)
    }

    fun setField29(value: String) {
        field29 = this.checkText(value, this.field29Size)
    }

    /**
     * The text widths before the flag add up to 483
     * (3+5+11+7+3+5+65+5+17+3+7+7+3+5+9+5+5+33+21+253+6+5). The five after the mode add up to 179
     * (129+7+33+3+7). With the two single bytes, the widths total 664.
     */
    override fun encode(): ByteArray {
        var result = ByteArray(0)

        result += ConversionUtils.stringToBytes(this.type, this.typeSize)
        result += ConversionUtils.stringToBytes(this.field2, this.field2Size)
        result += ConversionUtils.stringToBytes(this.field3, this.field3Size)
        result += ConversionUtils.stringToBytes(this.field4, this.field4Size)
        result += ConversionUtils.stringToBytes(this.field5, this.field5Size)
        result += ConversionUtils.stringToBytes(this.field6, this.field6Size)
        result += ConversionUtils.stringToBytes(this.field7, this.field7Size)
        result += ConversionUtils.stringToBytes(this.field8, this.field8Size)
        result += ConversionUtils.stringToBytes(this.field9, this.field9Size)
        result += ConversionUtils.stringToBytes(this.field10, this.field10Size)
        // The property-backed fields go in by declaration order: recordValue, code and label
        // between field10 and field14, and amount between field15 and field17.
        result += ConversionUtils.stringToBytes(this.recordValue, this.recordSize)
        result += ConversionUtils.stringToBytes(this.code, this.codeSize)
        result += ConversionUtils.stringToBytes(this.label, this.labelSize)
        result += ConversionUtils.stringToBytes(this.field14, this.field14Size)
        result += ConversionUtils.stringToBytes(this.field15, this.field15Size)
        result += ConversionUtils.stringToBytes(this.amount, this.amountSize)
        result += ConversionUtils.stringToBytes(this.field17, this.field17Size)
        result += ConversionUtils.stringToBytes(this.field18, this.field18Size)
        result += ConversionUtils.stringToBytes(this.field19, this.field19Size)
        result += ConversionUtils.stringToBytes(this.field20, this.field20Size)
        result += ConversionUtils.stringToBytes(this.field21, this.field21Size)
        result += ConversionUtils.stringToBytes(this.field22, this.field22Size)
        result += (if (this.flag) 1 else 0).toByte()
        // mode.value is cut to one byte with toByte, so field25 starts right after these two
        // single bytes.
        result += this.mode.value.toByte()
        result += ConversionUtils.stringToBytes(this.field25, this.field25Size)
        result += ConversionUtils.stringToBytes(this.field26, this.field26Size)
        result += ConversionUtils.stringToBytes(this.field27, this.field27Size)
        result += ConversionUtils.stringToBytes(this.field28, this.field28Size)
        result += ConversionUtils.stringToBytes(this.field29, this.field29Size)

        return result
    }
}

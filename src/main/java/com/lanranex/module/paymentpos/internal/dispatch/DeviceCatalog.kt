/*
 * Holds a fixed catalog of payment terminal manufacturers and their models, each a singleton
 * object with a name, a short string code, a list of integer product IDs and NFC and printer
 * flags. Every lookup takes two steps. First it picks a manufacturer from the registry by exact
 * code match. Then it picks a model only from that manufacturer's own list, so model codes need to
 * be unique only within one manufacturer. The name lookups turn any miss into "Unknown", while
 * findModel returns null.
 */
package com.lanranex.module.paymentpos.internal.dispatch

import com.lanranex.module.paymentpos.internal.batch.Connection

object DeviceCatalog {

    // ---------------- Data models ----------------

    open class DeviceModel {
        /**
         * These defaults are placeholders: every model object in the registry overrides all five
         * properties.
         */
        open val name: String = ""
        /**
         * Matched by exact, case-sensitive string equality, so "b3" would not find the A920Pro's
         * "B3".
         */
        open val code: String = ""
        /**
         * The lookups in this object never read product IDs. The list may be empty (iPP320, A30,
         * A920Pro) and may repeat across models (P200 and P400 both hold 0xAAAA).
         */
        open val productIds: ArrayList<Int> = arrayListOf()
        open val nfcCapable: Boolean = false
        open val printerCapable: Boolean = false
    }

    /**
     * A manufacturer's code is compared exactly to the caller's string, so "1" does not match
     * Ingenico's "01".
     */
    open class Manufacturer {
        open val name: String = ""
        open val code: String = ""
        /**
         * Product IDs can be shared between manufacturers: Ingenico and Spire both list 0x79B.
         */
        open val productIds: ArrayList<Int> = arrayListOf()
        /**
         * The lookup takes the first model whose code matches, so this list's order would decide
         * between two models that shared a code.
         */
        open val models: ArrayList<DeviceModel> = arrayListOf()
    }

    // ---------------- Registry ----------------

    object ManufacturerRegistry {
        /**
         * This order is the search order for findManufacturer. The four codes ("01", "92", "03",
         * "80") are all distinct, so any order gives the same result.
         */
        val manufacturers: ArrayList<Manufacturer> = arrayListOf(
            Ingenico, Spire, Verifone, Pax
        )

        object Ingenico : Manufacturer() {
            override val name = "Ingenico"
            override val code = "01"
            override val productIds = arrayListOf(0x79B)

            object IngenicoIPP320 : DeviceModel() {
                override val name = "iPP320"
                override val code = "46"
                override val productIds = arrayListOf<Int>()
                override val nfcCapable = false
                override val printerCapable = false
            }
            object IngenicoICMP : DeviceModel() {
                override val name = "iCMP"
                override val code = "56"
                override val productIds = arrayListOf(0x28)
                override val nfcCapable = false
                override val printerCapable = false
            }
            override val models = arrayListOf<DeviceModel>(IngenicoIPP320, IngenicoICMP)
        }

        object Spire : Manufacturer() {
            override val name = "Spire"
            override val code = "92"
            override val productIds = arrayListOf(0x79B)

            object SpireSPm20 : DeviceModel() {
                override val name = "SPm20"
                override val code = "20"
                override val productIds = arrayListOf(0)
                override val nfcCapable = false
                override val printerCapable = false
            }
            object SpireSPu90 : DeviceModel() {
                override val name = "SPu90"
                override val code = "90"
                override val productIds = arrayListOf(0x3031)
                override val nfcCapable = false
                override val printerCapable = false
            }
            override val models = arrayListOf<DeviceModel>(SpireSPm20, SpireSPu90)
        }

        object Verifone : Manufacturer() {
            override val name = "Verifone"
            override val code = "03"
            override val productIds = arrayListOf(0x05C6, 0x11ea)

            object VerifoneE285 : DeviceModel() {
                override val name = "e285"
                override val code = "79"
                override val productIds = arrayListOf(0x300)
                override val nfcCapable = false
                override val printerCapable = false
            }
            object VerifoneP200 : DeviceModel() {
                override val name = "P200"
                override val code = "70"
                override val productIds = arrayListOf(0xAAAA)
                override val nfcCapable = false
                override val printerCapable = false
            }
            object VerifoneP400 : DeviceModel() {
                override val name = "P400"
                override val code = "71"
                override val productIds = arrayListOf(0xAAAA)
                override val nfcCapable = false
                override val printerCapable = false
            }
            object VerifoneX990 : DeviceModel() {
                override val name = "X990"
                override val code = "68"
                override val productIds = arrayListOf(0x9191)
                override val nfcCapable = true
                override val printerCapable = true
            }
            /**
             * The list order differs from the declaration order, but Verifone's model codes (68,
             * 70, 71, 79) are distinct, so lookups are unaffected.
             */
            override val models = arrayListOf<DeviceModel>(VerifoneX990, VerifoneP200, VerifoneP400, VerifoneE285)
        }

        object Pax : Manufacturer() {
            override val name = "PAX"
            override val code = "80"
            override val productIds = arrayListOf(0x2FB8)

            object PaxA30 : DeviceModel() {
                override val name = "A30"
                // The A30 shares code "68" with Verifone's X990. Lookups resolve it within one
                // manufacturer only, so ("80", "68") gives A30 and ("03", "68") gives X990.
                override val code = "68"
                override val productIds = arrayListOf<Int>()
                override val nfcCapable = true
                override val printerCapable = true
            }
            object PaxA920Pro : DeviceModel() {
                override val name = "A920Pro"
                override val code = "B3"
                override val productIds = arrayListOf<Int>()
                override val nfcCapable = true
                override val printerCapable = true
            }
            object PaxIM30 : DeviceModel() {
                override val name = "IM30"
                override val code = "08"
                override val productIds = arrayListOf(0x225B)
                override val nfcCapable = true
                override val printerCapable = true
            }
            override val models = arrayListOf<DeviceModel>(PaxA920Pro, PaxA30, PaxIM30)
        }
    }

    // ---------------- Lookups ----------------

    /**
     * Returns the manufacturer name, or "Unknown" if not found.
     */
    fun getManufacturerName(manufacturerCodePUP: String): String =
        findManufacturer(manufacturerCodePUP)?.name ?: "Unknown"

    /**
     * Returns the model name, or "Unknown" if not found.
     */
    fun getModelName(manufacturerCodePUP: String, modelCodePUP: String): String {
        // The manufacturer must resolve first: ("99", "46") yields "Unknown" even though "46" is
        // an Ingenico model code.
        val m = findManufacturer(manufacturerCodePUP) ?: return "Unknown"
        val model = findModelByCode(m, modelCodePUP)
        // Example: ("03", "71") finds Verifone, then P400 among its models, and returns "P400".
        return model?.name ?: "Unknown"
    }

    // ---------------- Internal helpers ----------------

    private fun findManufacturer(manufacturerCodePUP: String?): Manufacturer? {
        // Accepting null lets callers pass a nullable code and get null back without searching.
        if (manufacturerCodePUP == null) return null
        return ManufacturerRegistry.manufacturers.firstOrNull { it.code == manufacturerCodePUP }
    }

    /**
     * The search covers only the given manufacturer's models, never the whole catalog.
     */
    private fun findModelByCode(manufacturer: Manufacturer, modelCodePUP: String?): DeviceModel? {
        if (modelCodePUP == null) return null
        return manufacturer.models.firstOrNull { it.code == modelCodePUP }
    }

    // ---------------- Device lookup ----------------

    /**
     * Returns the catalog model matching the device's manufacturer and model codes, or null.
     */
    fun findModel(device: Connection): DeviceModel? {
        // The caller gets null both for an unknown manufacturer and for an unknown model under a
        // known one, with nothing to tell the two apart.
        val m = findManufacturer(device.manufacturerCode) ?: return null
        return findModelByCode(m, device.modelCode)
    }
}

package com.lanranex.module.paymentpos.internal.builder

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.emvtables.EmvParameters
import com.lanranex.module.paymentpos.internal.extras.UpdateFilesResult
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion

/**
 * Files are parsed only for a PARAMETERS result. Otherwise the config stays empty and isConfigured
 * reports whatever the empty config gives.
 */
internal class EmvConfigLoader(updateResultFiles: UpdateFilesResult) {

    private val config = EmvParameters()

    init {
        if (updateResultFiles.resultType == UpdateFilesResult.ResultType.PARAMETERS) {
            // EMVPARAM
            updateResultFiles
                .getFile("EMVPARAM.ECO")
                ?.let { file ->
                    val emvparam = file.data.decodeToString()
                    if (emvparam.isNotEmpty()) {
                        val params = emvparam.split("#")
                        // A record with fewer than 8 fields is ignored, even though only fields 0
                        // to 5 are read.
                        if (params.size >= 8) {
                            // This strips leading zeros but keeps the last character: "0724"
                            // becomes "724" and "000" becomes "0".
                            val app9F1A = params[3].replaceFirst(Regex("^0+(?!$)"), "")
                            val app5F57 = params[5].replaceFirst(Regex("^0+(?!$)"), "")

                            config.addCountry(
                                app9F1A,
                                app5F57,
                                params[0],
                                params[1],
                                params[2],
                                params[4],
                                "R",
                                "6",
                            )
                        }
                    }
                }

            //  EMV
            loadEmvAids(updateResultFiles)
            loadContactlessAids(updateResultFiles)
            loadContactlessPrograms(updateResultFiles)
            loadSchemeIndexes()
            loadPublicKeys(updateResultFiles)
        }
    }

    val isConfigured: Boolean
        get() = config.hasConfiguration()

    val configVersion: String
        get() = config.serializePublicKeys()

    fun serialize(device: Connection, specificationsVersion: SpecificationsVersion): String =
        config.serialize(device, specificationsVersion)

    private fun loadSchemeIndexes() {
        // These four ids are added on every PARAMETERS load, whatever the files contain.
        for (id in listOf("6", "7", "8", "9")) {
            config.addBin(id)
        }
    }

    private fun loadEmvAids(updateResultFiles: UpdateFilesResult) {
        val file = updateResultFiles.getFile("EMVAID.ECO")
        val emvAid = file?.data?.decodeToString()
        if (!emvAid.isNullOrEmpty()) {
            // Records are split on CRLF. A trailing CRLF yields an empty one-field record, which
            // the size check skips.
            for (emvAidRecord in emvAid.split("\r\n")) {
                val eco = emvAidRecord.split("#")
                if (eco.size < 16) continue

                val app9F06 = eco[7]
                // An empty field 5 falls back to "9F3704".
                val app9F37 = if (eco[5].isNotEmpty()) eco[5] else "9F3704"
                val app9F1B = eco[9]
                val app9F35 = eco[10]
                val app9F15 = eco[8]
                // This left-pads to ten characters: "1500" becomes "0000001500". A longer value
                // keeps only its last ten characters.
                val app9F7B = ("0000000000" + eco[11]).substring(eco[11].length)
                val app9F5C = ("0000000000" + eco[14]).substring(eco[14].length)
                val app9F09 = eco[12]
                val app9F08 = eco[13]
                val app9F1C = eco[2]
                val app9F49 = "0000"
                val app9F1D = eco[15]
                // Field 0 is a byte count, doubled into hex characters: 7 gives 14.
                val aidLength = eco[0].toInt()
                val aid = eco[1].substring(0, aidLength shl 1)
                // Fields 16 and 17 are optional and default to "00".
                val app5F20 = if (16 <= eco.lastIndex) eco[16] else "00"
                val app9F46 = if (17 <= eco.lastIndex) eco[17] else "00"

                config.addAid(
                    app9F06,
                    app9F37,
                    app9F1B,
                    app9F35,
                    app9F15,
                    app9F7B,
                    app9F5C,
                    app9F09,
                    app9F08,
                    app9F1C,
                    app9F49,
                    app5F20,
                    app9F1D,
                    aid,
                    app9F46
                )
            }
        }
    }

    private fun loadContactlessAids(updateResultFiles: UpdateFilesResult) {
        val file = updateResultFiles.getFile("CLESAID.ECO")
        val clessAid = file?.data?.decodeToString()
        if (!clessAid.isNullOrEmpty()) {
            for (clessAidRecord in clessAid.split("\r\n")) {
                val eco = clessAidRecord.split("#")
                // At least 31 fields are required. Fields 31 to 36 are optional and take the
                // defaults below.
                if (eco.size < 31) continue

                val app9F06 = eco[7]
                val app9F15 = eco[5]
                val app9F14 = eco[11]
                val appDF70 = eco[12]
                val app9F35 = eco[10]
                val app9F7B = ("0000000000" + eco[13]).substring(eco[13].length)
                val app9F5C = ("0000000000" + eco[16]).substring(eco[16].length)
                val appDF23 = eco[14]
                val appDF24 = eco[15]
                val appDF2C = eco[22]
                val appDF2F = eco[23]
                val appDF40 = eco[24]
                val appDF41 = eco[25]
                val appDF42 = eco[26]
                val appDF43 = eco[27]
                val appDF44 = eco[28]
                val appDF45 = eco[29]
                val appDF25 = eco[17]
                val app9F1B = eco[18]
                val appDF77 = eco[19]
                val app9F17 = eco[20]
                val appDF10 = eco[21]
                val appDF46 = eco[9]
                val app9F1C = eco[2]
                val app9F49 = "0000"
                // An empty field 3 becomes "00". This value is also the fallback for 5F12.
                val app9F09 = if (eco[3].isNotEmpty()) eco[3] else "00"
                val appDF67 = eco[30]

                val app5F20 = eco[1]
                val app9F1D = if (31 <= eco.lastIndex) eco[31] else "0100000000000000"
                val app5F2A = if (32 <= eco.lastIndex) eco[32] else "E00808"
                val app9F33 = if (33 <= eco.lastIndex) eco[33] else "00000000"
                val app9F4E = if (34 <= eco.lastIndex) eco[34] else "00"
                val app9F40 = if (35 <= eco.lastIndex) eco[35] else "0000"
                // Without field 36, 5F12 reuses the 9F09 value.
                val app5F12 = if (36 <= eco.lastIndex) eco[36] else app9F09

                config.addAidDetail(
                    app9F06,
                    app9F15,
                    app9F14,
                    appDF70,
                    app9F35,
                    app9F7B,
                    app9F5C,
                    appDF23,
                    appDF24,
                    appDF2C,
                    appDF2F,
                    appDF40,
                    appDF41,
                    appDF42,
                    appDF43,
                    appDF44,
                    appDF45,
                    appDF25,
                    app9F1B,
                    appDF77,
                    app9F17,
                    appDF10,
                    appDF46,
                    app9F1C,
                    app9F49,
                    app9F09,
                    appDF67,
                    app5F20,
                    app5F12,
                    app5F2A,
                    app9F33,
                    app9F4E,
                    app9F40,
                    app9F1D
                )
            }
        }
    }

    private fun loadContactlessPrograms(updateResultFiles: UpdateFilesResult) {
        val file = updateResultFiles.getFile("CLESIDP.ECO")
        val clessIdp = file?.data?.decodeToString()
        if (!clessIdp.isNullOrEmpty()) {
            for (clesIdpRecord in clessIdp.split("\r\n")) {
                val eco = clesIdpRecord.split("#")
                if (eco.size < 4) continue

                val app9F35 = eco[0]
                val appDF15 = eco[1]
                val appDF25 = eco[2]
                val app5F57 = eco[3]
                // The fifth field is optional. Four-field records use this default.
                val app5F12 = if (eco.size > 4) eco[4] else "A0000000031010"

                config.addProgram(app9F35, appDF15, appDF25, app5F57, app5F12)
            }
        }
    }

    private fun loadPublicKeys(updateResultFiles: UpdateFilesResult) {
        val file = updateResultFiles.getFile("EMVPKEY.ECO")
        val pubKeys = file?.data?.decodeToString()
        if (!pubKeys.isNullOrEmpty()) {
            for (pubKeyRecord in pubKeys.split("\r\n")) {
                val eco = pubKeyRecord.split("#")
                if (eco.size < 6) continue

                val app9F06 = eco[0]
                val app9F22 = eco[1]
                val app9F32 = eco[3]
                // Leading zeros are stripped the same way as in EMVPARAM.
                val app5F57 = eco[5].replaceFirst(Regex("^0+(?!$)"), "")

                config.addCapk(app9F06, app9F22, app9F32, app5F57)
            }
        }
    }
}

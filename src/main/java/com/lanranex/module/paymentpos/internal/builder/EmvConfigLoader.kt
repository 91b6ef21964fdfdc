/*
 * Fills one EmvParameters set from the .ECO text files of an update result, and only when the
 * result type is PARAMETERS. The constructor does all the loading: first one country entry from
 * EMVPARAM.ECO, then contact AIDs, contactless AIDs, contactless programs, four fixed scheme
 * indexes and public keys. Each multi-record file is decoded as text, then split into records on
 * CRLF and into fields on '#'. A missing file loads nothing, and a record with too few fields is
 * skipped. The public members only read the finished set.
 */
package com.lanranex.module.paymentpos.internal.builder

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.emvtables.EmvParameters
import com.lanranex.module.paymentpos.internal.extras.UpdateFilesResult
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion

internal class EmvConfigLoader(updateResultFiles: UpdateFilesResult) {

    /**
     * Only the init block fills this set and no member resets it, so a loader holds one snapshot
     * of the files it was given.
     */
    private val config = EmvParameters()

    init {
        if (updateResultFiles.resultType == UpdateFilesResult.ResultType.PARAMETERS) {
            // EMVPARAM
            updateResultFiles
                .getFile("EMVPARAM.ECO")
                ?.let { file ->
                    val emvparam = file.data.decodeToString()
                    if (emvparam.isNotEmpty()) {
                        // EMVPARAM.ECO is read as a single record: the whole text is split on '#'
                        // with no CRLF split, and at least eight fields must be present.
                        val params = emvparam.split("#")
                        if (params.size >= 8) {
                            // Strips leading zeros but keeps at least one character, because the
                            // lookahead stops the match from reaching the end: "0250" becomes
                            // "250" and "000" becomes "0".
                            val countryCode = params[3].replaceFirst(Regex("^0+(?!$)"), "")
                            val currencyCode = params[5].replaceFirst(Regex("^0+(?!$)"), "")

                            // Field 4 is passed through untrimmed, and the last two arguments are
                            // fixed values rather than file fields.
                            config.addCountry(
                                countryCode,
                                currencyCode,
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
            // These four indexes come from no file, so they are added on every PARAMETERS result
            // even when no file is present.
            loadSchemeIndexes()
            loadPublicKeys(updateResultFiles)
        }
    }

    val isConfigured: Boolean
        get() = config.hasConfiguration()

    val publicKeys: String
        get() = config.serializePublicKeys()

    fun serialize(device: Connection, specificationsVersion: SpecificationsVersion): String =
        config.serialize(device, specificationsVersion)

    private fun loadSchemeIndexes() {
        for (id in listOf("6", "7", "8", "9")) {
            config.addBin(id)
        }
    }

    private fun loadEmvAids(updateResultFiles: UpdateFilesResult) {
        val file = updateResultFiles.getFile("EMVAID.ECO")
        val emvAid = file?.data?.decodeToString()
        // A trailing CRLF leaves an empty last record, which has one field and is dropped by the
        // size check below.
        if (!emvAid.isNullOrEmpty()) {
            for (emvAidRecord in emvAid.split("\r\n")) {
                val eco = emvAidRecord.split("#")
                // Indices 0 to 15 are required; fields 16 and 17 are optional and default to "00".
                if (eco.size < 16) continue

                val tdol = eco[7]
                // An empty field 5 gets a fixed default here, whereas the contactless loader
                // passes field 5 as given.
                val ddol = if (eco[5].isNotEmpty()) eco[5] else "9F3704"
                val tacDenied = eco[9]
                val tacOnline = eco[10]
                val tacDefault = eco[8]
                // Pads to ten characters by prefixing ten zeros and dropping as many leading
                // characters as the field has: "500" gives "0000000500", an empty field gives ten
                // zeros, and a longer field keeps its last ten characters.
                val terminalLimit = ("0000000000" + eco[11]).substring(eco[11].length)
                val randomLimit = ("0000000000" + eco[14]).substring(eco[14].length)
                val randomPercentage = eco[12]
                val randomMaximum = eco[13]
                val applicationVersion1 = eco[2]
                val applicationVersion2 = "0000"
                val label = eco[15]
                // The count in field 0 is doubled to give a character count for field 1, so "7"
                // keeps the first 14 characters. A non-numeric count or a field 1 that is too
                // short throws, and the exception leaves the constructor.
                val aidLength = eco[0].toInt()
                val aid = eco[1].substring(0, aidLength shl 1)
                val flag = if (16 <= eco.lastIndex) eco[16] else "00"
                val flag2 = if (17 <= eco.lastIndex) eco[17] else "00"

                config.addAid(
                    tdol,
                    ddol,
                    tacDenied,
                    tacOnline,
                    tacDefault,
                    terminalLimit,
                    randomLimit,
                    randomPercentage,
                    randomMaximum,
                    applicationVersion1,
                    applicationVersion2,
                    flag,
                    label,
                    aid,
                    flag2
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
                // Indices 0 to 30 are required; fields 31 to 36 are optional and take the defaults
                // below.
                if (eco.size < 31) continue

                val tdol = eco[7]
                val ddol = eco[5]
                val tacDenied = eco[11]
                val tacOnline = eco[12]
                val tacDefault = eco[10]
                // Uses the same ten-character padding as the contact AIDs, while the limits in
                // fields 22 to 29 are passed unpadded.
                val terminalLimit = ("0000000000" + eco[13]).substring(eco[13].length)
                val randomLimit = ("0000000000" + eco[16]).substring(eco[16].length)
                val randomPercentage = eco[14]
                val randomMaximum = eco[15]
                val terminalLimit1 = eco[22]
                val onlineLimit1 = eco[23]
                val cardholderVerificationLimit1 = eco[24]
                val deviceFormat1 = eco[25]
                val terminalLimit2 = eco[26]
                val onlineLimit2 = eco[27]
                val cardholderVerificationLimit2 = eco[28]
                val deviceFormat2 = eco[29]
                val terminalType = eco[17]
                val terminalCapabilities = eco[18]
                val additionalCapabilities = eco[19]
                val commerceCategoryCode = eco[20]
                val terminalQualifiers = eco[21]
                val udolDefault = eco[9]
                val applicationVersion1 = eco[2]
                val applicationVersion2 = "0000"
                // An empty field 3 becomes "00". This value is also the fallback for flag2.
                val flag = if (eco[3].isNotEmpty()) eco[3] else "00"
                val label = eco[30]

                // The value is taken whole, because unlike the contact AIDs there is no length
                // field to cut it.
                val aid = eco[1]
                val kernel = if (31 <= eco.lastIndex) eco[31] else "0100000000000000"
                val terminalCapabilitiesWithoutCardholderVerification = if (32 <= eco.lastIndex) eco[32] else "E00808"
                val additionalParameters = if (33 <= eco.lastIndex) eco[33] else "00000000"
                val expresspayCapabilities = if (34 <= eco.lastIndex) eco[34] else "00"
                val supportedFunctionalities = if (35 <= eco.lastIndex) eco[35] else "0000"
                // Without field 36, flag2 reuses the flag value.
                val flag2 = if (36 <= eco.lastIndex) eco[36] else flag

                config.addAidDetail(
                    tdol,
                    ddol,
                    tacDenied,
                    tacOnline,
                    tacDefault,
                    terminalLimit,
                    randomLimit,
                    randomPercentage,
                    randomMaximum,
                    terminalLimit1,
                    onlineLimit1,
                    cardholderVerificationLimit1,
                    deviceFormat1,
                    terminalLimit2,
                    onlineLimit2,
                    cardholderVerificationLimit2,
                    deviceFormat2,
                    terminalType,
                    terminalCapabilities,
                    additionalCapabilities,
                    commerceCategoryCode,
                    terminalQualifiers,
                    udolDefault,
                    applicationVersion1,
                    applicationVersion2,
                    flag,
                    label,
                    aid,
                    flag2,
                    terminalCapabilitiesWithoutCardholderVerification,
                    additionalParameters,
                    expresspayCapabilities,
                    supportedFunctionalities,
                    kernel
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
                // Four fields are required. A fifth supplies the application identifier, otherwise
                // a fixed default is used, and any further fields are ignored.
                if (eco.size < 4) continue

                val terminalLimit = eco[0]
                val onlineLimit = eco[1]
                val cardholderVerificationLimit = eco[2]
                val programIdentifier = eco[3]
                val applicationIdentifier = if (eco.size > 4) eco[4] else "A0000000031010"

                config.addProgram(terminalLimit, onlineLimit, cardholderVerificationLimit, programIdentifier, applicationIdentifier)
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

                val rid = eco[0]
                val index = eco[1]
                val key = eco[3]
                // Uses the same zero-stripping regex as the country codes: "000003" becomes "3"
                // and "010001" becomes "10001".
                val exponent = eco[5].replaceFirst(Regex("^0+(?!$)"), "")

                // Records are added in file order, and repeated rid and index pairs are not
                // filtered here.
                config.addCapk(rid, index, key, exponent)
            }
        }
    }
}

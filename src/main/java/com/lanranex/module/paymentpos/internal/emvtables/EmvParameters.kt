/*
 * Collects EMV terminal configuration rows in memory and turns them into one text payload of
 * numbered tables, plus a separate payload of public key rows. The add methods append rows with
 * 1-based ids. Before building its own row, addAid and addAidDetail pass their shared sub-records
 * (TDOL, DDOL, action codes, random selection, contactless limits, terminal profile, UDOL default)
 * through lookup helpers. Each helper reuses an equal row or appends a new one, so these rows are
 * referenced by id instead of repeated. serialize reads the lists as they stand, so it belongs
 * after all adds; it writes tables 01 to 12 through formatTlv, choosing field layout by
 * SpecificationsVersion. serializePublicKeys writes only the key rows, in its own framing.
 */
package com.lanranex.module.paymentpos.internal.emvtables

import com.lanranex.module.paymentpos.internal.batch.Connection
import com.lanranex.module.paymentpos.internal.dispatch.DeviceCatalog.ManufacturerRegistry
import com.lanranex.module.paymentpos.internal.protocol.SpecificationsVersion
import com.lanranex.module.paymentpos.internal.util.ConversionUtils.intToHexString
import com.lanranex.module.paymentpos.internal.util.ConversionUtils.padLeft

/**
 * Every table is a plain ArrayList that only grows: no method removes or edits a row, so an id,
 * once handed out, keeps pointing at the same row for the life of the instance.
 */
class EmvParameters {
    /**
     * Each row's id equals its position plus one, because every add computes size + 1 right before
     * appending.
     */
    private val aids: ArrayList<ApplicationParameters> = ArrayList()
    private val tdols: ArrayList<TdolRecord> = ArrayList()
    private val ddols: ArrayList<DdolRecord> = ArrayList()
    /**
     * Country rows carry an id, but serializeCountries does not write it, so on the wire they are
     * told apart only by their order.
     */
    private val countries: ArrayList<TerminalParameters> = ArrayList()
    private val tacs: ArrayList<TacRecord> = ArrayList()
    private val bins: ArrayList<BinRecord> = ArrayList()
    private val randomSelections: ArrayList<RandomSelectionLimits> = ArrayList()
    private val aidDetails: ArrayList<KernelParameters> = ArrayList()
    private val limits: ArrayList<ContactlessLimits> = ArrayList()
    /**
     * Terminal profile rows are shared between AID detail rows that agree on the five fields
     * checked in addAidDetail.
     */
    private val applications: ArrayList<TerminalProfile> = ArrayList()
    private val udols: ArrayList<UdolDefault> = ArrayList()
    private val programs: ArrayList<TerminalLimits> = ArrayList()
    /**
     * Key rows are written only by serializePublicKeys, never by serialize.
     */
    private val capks: ArrayList<PublicKeyEntry> = ArrayList()

    fun addCountry(
        countryCode: String,
        currencyCode: String,
        terminalType: String,
        terminalCapabilities: String,
        additionalCapabilities: String,
        commerceCategoryCode: String,
        transactionCategory: String,
        binLength: String,
    ) {
        // Countries are not deduplicated: two identical calls give two rows with ids 1 and 2.
        val index: Int = countries.size + 1
        countries.add(
            TerminalParameters(
                index,
                countryCode,
                currencyCode,
                terminalType,
                terminalCapabilities,
                additionalCapabilities,
                commerceCategoryCode,
                transactionCategory,
                binLength,
            ),
        )
    }

    fun addAid(
        tdol: String,
        ddol: String,
        tacDenied: String,
        tacOnline: String,
        tacDefault: String,
        terminalLimit: String,
        randomLimit: String,
        randomPercentage: String,
        randomMaximum: String,
        applicationVersion1: String,
        applicationVersion2: String,
        flag: String,
        label: String,
        aid: String,
        flag2: String
    ) {
        // allowEmpty is true here, so an empty TDOL still gets a real row holding the empty
        // string, and every later empty TDOL from addAid reuses that row. addAidDetail passes
        // false and gets 99 instead.
        val table02Id: Int = indexOfTdol(tdol, true)
        val table03Id: Int = indexOfDdol(ddol)
        val table05Id: Int = indexOfTac(tacDenied, tacOnline, tacDefault)
        val table07Id: Int = indexOfRandomSelection(terminalLimit, randomLimit, randomPercentage, randomMaximum)
        // AID rows are never matched against earlier ones, so adding the same AID twice yields two
        // rows.
        val index: Int = aids.size + 1
        aids.add(
            ApplicationParameters(
                index,
                table02Id,
                table03Id,
                table05Id,
                table07Id,
                applicationVersion1,
                applicationVersion2,
                flag,
                label,
                aid,
                flag2,
            ),
        )
    }

    fun addAidDetail(
        tdol: String,
        ddol: String,
        tacDenied: String,
        tacOnline: String,
        tacDefault: String,
        terminalLimit: String,
        randomLimit: String,
        randomPercentage: String,
        randomMaximum: String,
        terminalLimit1: String,
        onlineLimit1: String,
        cardholderVerificationLimit1: String,
        deviceFormat1: String,
        terminalLimit2: String,
        onlineLimit2: String,
        cardholderVerificationLimit2: String,
        deviceFormat2: String,
        terminalType: String,
        terminalCapabilities: String,
        additionalCapabilities: String,
        commerceCategoryCode: String,
        terminalQualifiers: String,
        udolDefault: String,
        applicationVersion1: String,
        applicationVersion2: String,
        flag: String,
        label: String,
        aid: String,
        flag2: String,
        terminalCapabilitiesWithoutCardholderVerification: String,
        additionalParameters: String,
        expresspayCapabilities: String,
        supportedFunctionalities: String,
        kernel: String,
    ) {
        // The lookups run before the detail row is built, and each may append to its shared table
        // even though the detail row itself is always new.
        val table02Id: Int = indexOfTdol(tdol, false)
        val table03Id: Int = indexOfDdol(ddol)
        val table05Id: Int = indexOfTac(tacDenied, tacOnline, tacDefault)
        val table07Id: Int = indexOfRandomSelection(terminalLimit, randomLimit, randomPercentage, randomMaximum)
        // Both limit sets go through the same table, so two equal sets give the same id twice; a
        // set with any empty field gives 99.
        val table09Id1: Int = indexOfLimit(terminalLimit1, onlineLimit1, cardholderVerificationLimit1, deviceFormat1)
        val table09Id2: Int = indexOfLimit(terminalLimit2, onlineLimit2, cardholderVerificationLimit2, deviceFormat2)
        // Only these five fields decide a match. The four extra fields are taken from the call
        // that first creates the profile, and later calls that match on the five fields reuse that
        // row as it is.
        val foundApp: TerminalProfile? =
            applications.find { app ->
                app.terminalType == terminalType &&
                    app.terminalCapabilities == terminalCapabilities &&
                    app.additionalCapabilities == additionalCapabilities &&
                    app.commerceCategoryCode == commerceCategoryCode &&
                    app.terminalQualifiers == terminalQualifiers
            }
        val table10Id: Int
        if (foundApp != null) {
            table10Id = foundApp.id
        } else {
            table10Id = applications.size + 1
            applications.add(
                TerminalProfile(
                    table10Id,
                    terminalType,
                    terminalCapabilities,
                    additionalCapabilities,
                    commerceCategoryCode,
                    terminalQualifiers,
                    terminalCapabilitiesWithoutCardholderVerification,
                    additionalParameters,
                    expresspayCapabilities,
                    supportedFunctionalities,
                ),
            )
        }
        val table11Id: Int
        // An empty UDOL default leaves udols untouched; a non-empty one is shared by exact string
        // equality, like the other lookups.
        if (udolDefault.isNotEmpty()) {
            val foundUdol: UdolDefault? = udols.find { u -> u.udolDefault == udolDefault }
            if (foundUdol != null) {
                table11Id = foundUdol.id
            } else {
                table11Id = udols.size + 1
                udols.add(UdolDefault(table11Id, udolDefault))
            }
        } else {
            // 99 is the same "no row" id the private lookups return.
            table11Id = 99
        }
        // Detail rows, like AID rows, are appended on every call without a duplicate check.
        val index: Int = aidDetails.size + 1
        aidDetails.add(
            KernelParameters(
                index,
                table02Id,
                table03Id,
                table05Id,
                table07Id,
                table09Id1,
                table09Id2,
                table10Id,
                table11Id,
                applicationVersion1,
                applicationVersion2,
                flag,
                label,
                aid,
                flag2,
                kernel,
            ),
        )
    }

    fun addProgram(
        terminalLimit: String,
        onlineLimit: String,
        cardholderVerificationLimit: String,
        programIdentifier: String,
        applicationIdentifier: String,
    ) {
        // Program rows are not deduplicated and no other table refers to their ids.
        val index: Int = programs.size + 1
        programs.add(
            TerminalLimits(
                index,
                terminalLimit,
                onlineLimit,
                cardholderVerificationLimit,
                programIdentifier,
                applicationIdentifier,
            ),
        )
    }

    /**
     * Duplicate BINs are kept; serializeBins writes them all in one record in insertion order.
     */
    fun addBin(bin: String) {
        val index: Int = bins.size + 1
        bins.add(BinRecord(index, bin))
    }

    fun addCapk(
        rid: String,
        index: String,
        key: String,
        exponent: String,
    ) {
        // This id is the row counter; the index parameter is a separate value written as given by
        // serializeCapks.
        val id: Int = capks.size + 1
        capks.add(PublicKeyEntry(id, rid, index, key, exponent))
    }

    /**
     * && binds tighter than ||, so this reads (aids and aidDetails both non-empty) or any key
     * present; keys alone are enough, but AIDs without details are not.
     */
    fun hasConfiguration(): Boolean = aids.isNotEmpty() && aidDetails.isNotEmpty() || capks.isNotEmpty()

    // The index lookups return 99 when there is no row to reference
    private fun indexOfTdol(tdol: String, allowEmpty: Boolean): Int {
        // With allowEmpty false, an empty TDOL never reaches the table and maps straight to 99.
        if (!allowEmpty && tdol.isEmpty()) {
            return 99
        }
        // Linear search by exact string equality, so the first equal row wins and the table holds
        // no duplicates.
        val foundTdol: TdolRecord? = tdols.find { t -> t.tdol == tdol }
        if (foundTdol != null) {
            return foundTdol.id
        }
        val index: Int = tdols.size + 1
        tdols.add(TdolRecord(index, tdol))
        return index
    }

    private fun indexOfDdol(ddol: String): Int {
        // Only a non-empty DDOL is stored or matched; empty always gives 99.
        if (ddol.isNotEmpty()) {
            val foundDdol: DdolRecord? = ddols.find { d -> d.ddol == ddol }
            if (foundDdol != null) {
                return foundDdol.id
            }
            val index: Int = ddols.size + 1
            ddols.add(DdolRecord(index, ddol))
            return index
        }
        return 99
    }

    private fun indexOfTac(
        tacDenied: String,
        tacOnline: String,
        tacDefault: String,
    ): Int {
        // All three action codes must be non-empty. If any one is empty the result is 99 and the
        // others are dropped, even when they are set.
        if (tacDenied.isNotEmpty() && tacOnline.isNotEmpty() && tacDefault.isNotEmpty()) {
            val foundTac: TacRecord? =
                tacs.find { t ->
                    t.tacDenied == tacDenied &&
                        t.tacOnline == tacOnline &&
                        t.tacDefault == tacDefault
                }
            if (foundTac != null) {
                return foundTac.id
            }
            val index: Int = tacs.size + 1
            tacs.add(TacRecord(index, tacDenied, tacOnline, tacDefault))
            return index
        }
        return 99
    }

    private fun indexOfRandomSelection(
        terminalLimit: String,
        randomLimit: String,
        randomPercentage: String,
        randomMaximum: String,
    ): Int {
        // Same all-or-nothing rule as indexOfTac: one empty field of the four gives 99 and no row.
        if (terminalLimit.isNotEmpty() &&
            randomLimit.isNotEmpty() &&
            randomPercentage.isNotEmpty() &&
            randomMaximum.isNotEmpty()
        ) {
            val foundRandomSelection: RandomSelectionLimits? =
                randomSelections.find { seleccion ->
                    seleccion.terminalLimit == terminalLimit &&
                        seleccion.randomLimit == randomLimit &&
                        seleccion.randomPercentage == randomPercentage &&
                        seleccion.randomMaximum == randomMaximum
                }
            if (foundRandomSelection != null) {
                return foundRandomSelection.id
            }
            val index: Int = randomSelections.size + 1
            randomSelections.add(RandomSelectionLimits(index, terminalLimit, randomLimit, randomPercentage, randomMaximum))
            return index
        }
        return 99
    }

    private fun indexOfLimit(
        terminalLimit: String,
        onlineLimit: String,
        cardholderVerificationLimit: String,
        deviceFormat: String,
    ): Int {
        // All four fields must be present; otherwise this limit set maps to 99 and stores nothing.
        if (terminalLimit.isNotEmpty() &&
            onlineLimit.isNotEmpty() &&
            cardholderVerificationLimit.isNotEmpty() &&
            deviceFormat.isNotEmpty()
        ) {
            val foundLimit: ContactlessLimits? =
                limits.find { limit ->
                    limit.terminalLimit == terminalLimit &&
                        limit.onlineLimit == onlineLimit &&
                        limit.cardholderVerificationLimit == cardholderVerificationLimit &&
                        limit.deviceFormat == deviceFormat
                }
            if (foundLimit != null) {
                return foundLimit.id
            }
            val index: Int = limits.size + 1
            limits.add(ContactlessLimits(index, terminalLimit, onlineLimit, cardholderVerificationLimit, deviceFormat))
            return index
        }
        return 99
    }

    fun serialize(
        device: Connection,
        specificationsVersion: SpecificationsVersion,
    ): String {
        // Tables are appended in id order 01 to 12; each serializer returns an empty string for an
        // empty list, except 01 and 08, which always emit a header record, and 06, which always
        // emits one record.
        val stringBuilder: StringBuilder = StringBuilder()
        // Both AID tables get true, but neither serializer reads the first argument; only the
        // version changes their output.
        stringBuilder.append(serializeAids(true, specificationsVersion))
        stringBuilder.append(serializeTdols())
        stringBuilder.append(serializeDdols())
        stringBuilder.append(serializeCountries(specificationsVersion))
        stringBuilder.append(serializeTacs())
        // Devices whose manufacturer code equals the Spire code get no table 06 at all, not even
        // the empty record serializeBins would emit.
        if (device.manufacturerCode != ManufacturerRegistry.Spire.code) {
            stringBuilder.append(serializeBins())
        }
        stringBuilder.append(serializeRandomSelections())
        stringBuilder.append(serializeAidDetails(true, specificationsVersion))
        stringBuilder.append(serializeLimits())
        stringBuilder.append(serializeApplications(specificationsVersion))
        stringBuilder.append(serializeUdols())
        stringBuilder.append(serializePrograms(specificationsVersion))
        return stringBuilder.toString()
    }

    private fun serializeAids(
        includeBins: Boolean,
        specificationsVersion: SpecificationsVersion,
    ): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "01"
        // Only PUP_1_6 uses a 2-place length field; every other version, earlier or later in the
        // enum, uses 3.
        val lengthTlv: Int = if (specificationsVersion == SpecificationsVersion.PUP_1_6) 2 else 3
        // Header record with an empty value: its length field is padLeft(0, lengthTlv), so for
        // PUP_1_6 it is "01", padLeft(0, 2), then the quote.
        stringBuilder.append(formatTlv(index, "", lengthTlv))
        aids.forEach { aid ->
            val stringBuilder2: StringBuilder = StringBuilder()
            // Every id reference is written in two places, including the 99 used for a missing
            // sub-record.
            stringBuilder2.append(padLeft(aid.id, 2))
            stringBuilder2.append(padLeft(aid.table02Id, 2))
            stringBuilder2.append(padLeft(aid.table03Id, 2))
            stringBuilder2.append(padLeft(aid.table05Id, 2))
            stringBuilder2.append(padLeft(aid.table07Id, 2))
            stringBuilder2.append(aid.applicationVersion1)
            stringBuilder2.append(aid.applicationVersion2)
            // The enum order decides this: PUP_1_8_4 and every later constant send flag2, all
            // earlier ones send flag.
            if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
                stringBuilder2.append(aid.flag2)
            } else {
                stringBuilder2.append(aid.flag)
            }
            stringBuilder2.append(RECORD_SEPARATOR)
            stringBuilder2.append(aid.label)
            stringBuilder2.append(RECORD_SEPARATOR)
            stringBuilder2.append(aid.aid)

            // From PUP_1_8_4 on, each AID record ends with one extra separator after the AID.
            if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
                stringBuilder2.append(RECORD_SEPARATOR)
            }

            val aidValue: String = stringBuilder2.toString()
            stringBuilder.append(formatTlv(index, aidValue, lengthTlv))
        }
        return stringBuilder.toString()
    }

    private fun serializeTdols(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "02"
        // No header record in this table; the first TDOL row, if any, comes straight after table
        // 01.
        tdols.forEach { t ->
            val stringBuilder2: StringBuilder = StringBuilder()
            stringBuilder2.append(padLeft(t.id, 2))
            stringBuilder2.append(t.tdol)
            val tdolValue: String = stringBuilder2.toString()
            // The TDOL table uses a 3-place length field in every version, while the DDOL table
            // below uses 2.
            stringBuilder.append(formatTlv(index, tdolValue, 3))
        }
        return stringBuilder.toString()
    }

    private fun serializeDdols(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "03"
        ddols.forEach { d ->
            val stringBuilder2: StringBuilder = StringBuilder()
            stringBuilder2.append(padLeft(d.id, 2))
            stringBuilder2.append(d.ddol)
            val ddolValue: String = stringBuilder2.toString()
            stringBuilder.append(formatTlv(index, ddolValue, 2))
        }
        return stringBuilder.toString()
    }

    private fun serializeCountries(specificationsVersion: SpecificationsVersion): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "04"
        countries.forEach { c ->
            val stringBuilder2: StringBuilder = StringBuilder()
            // The fields are concatenated with no separators and no id, so each must already have
            // the width the reader expects.
            stringBuilder2.append(c.countryCode)
            stringBuilder2.append(c.currencyCode)
            stringBuilder2.append(c.terminalType)
            stringBuilder2.append(c.terminalCapabilities)
            stringBuilder2.append(c.additionalCapabilities)
            stringBuilder2.append(c.commerceCategoryCode)
            stringBuilder2.append(c.transactionCategory)
            // toInt throws NumberFormatException for an empty or non-numeric binLength, and
            // serialize then fails as a whole.
            stringBuilder2.append(padLeft(c.binLength.toInt(), 2))
            if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
                // From PUP_1_8_4 on, two extra "00" fields are appended to every country row.
                stringBuilder2.append("00")
                stringBuilder2.append("00")
            }
            val countryValue: String = stringBuilder2.toString()
            stringBuilder.append(formatTlv(index, countryValue, 2))
        }
        return stringBuilder.toString()
    }

    private fun serializeTacs(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "05"
        tacs.forEach { t ->
            val stringBuilder2: StringBuilder = StringBuilder()
            stringBuilder2.append(padLeft(t.id, 2))
            stringBuilder2.append(t.tacDenied)
            stringBuilder2.append(t.tacOnline)
            stringBuilder2.append(t.tacDefault)
            val tacValue: String = stringBuilder2.toString()
            stringBuilder.append(formatTlv(index, tacValue, 2))
        }
        return stringBuilder.toString()
    }

    private fun serializeBins(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "06"
        // All BINs go into a single record, led by their count in two places.
        val stringBuilder2: StringBuilder = StringBuilder()
        stringBuilder2.append(padLeft(bins.size, 2))
        // The lambda's index is the BIN's position and hides the outer "06" only inside the loop;
        // formatTlv below sees the outer value.
        bins.forEachIndexed { index, b ->
            stringBuilder2.append(b.bin)
            // The quote goes between BINs only, because formatTlv closes the record with the same
            // character. For "411111" and "550000" the value is padLeft(2, 2), then "411111", the
            // quote, then "550000".
            if (index < bins.size - 1) {
                stringBuilder2.append(QUOTE)
            }
        }
        val binValue: String = stringBuilder2.toString()
        stringBuilder.append(formatTlv(index, binValue, 3))
        return stringBuilder.toString()
    }

    private fun serializeRandomSelections(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "07"
        randomSelections.forEach { s ->
            val stringBuilder2: StringBuilder = StringBuilder()
            stringBuilder2.append(padLeft(s.id, 2))
            stringBuilder2.append(s.terminalLimit)
            stringBuilder2.append(s.randomLimit)
            stringBuilder2.append(s.randomPercentage)
            stringBuilder2.append(s.randomMaximum)
            val randomSelectionValue: String = stringBuilder2.toString()
            stringBuilder.append(formatTlv(index, randomSelectionValue, 2))
        }
        return stringBuilder.toString()
    }

    private fun serializeAidDetails(
        includeBins: Boolean,
        specificationsVersion: SpecificationsVersion,
    ): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "08"
        // Same rule as table 01: 2-place length field for PUP_1_6 only, 3 otherwise, and a header
        // record with an empty value first.
        val lengthTlv: Int = if (specificationsVersion == SpecificationsVersion.PUP_1_6) 2 else 3
        stringBuilder.append(formatTlv(index, "", lengthTlv))
        aidDetails.forEach { aid ->
            val stringBuilder2: StringBuilder = StringBuilder()
            stringBuilder2.append(padLeft(aid.id, 2))
            stringBuilder2.append(padLeft(aid.table02Id, 2))
            stringBuilder2.append(padLeft(aid.table03Id, 2))
            stringBuilder2.append(padLeft(aid.table05Id, 2))
            stringBuilder2.append(padLeft(aid.table07Id, 2))
            // Two limit references follow the action code and random selection ids, in the order
            // the two limit sets were passed to addAidDetail.
            stringBuilder2.append(padLeft(aid.table09Id1, 2))
            stringBuilder2.append(padLeft(aid.table09Id2, 2))
            stringBuilder2.append(padLeft(aid.table10Id, 2))
            stringBuilder2.append(padLeft(aid.table11Id, 2))
            stringBuilder2.append(aid.applicationVersion1)
            stringBuilder2.append(aid.applicationVersion2)

            if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
                stringBuilder2.append(aid.flag2)
            } else {
                stringBuilder2.append(aid.flag)
            }
            stringBuilder2.append(RECORD_SEPARATOR)
            stringBuilder2.append(aid.label)
            stringBuilder2.append(RECORD_SEPARATOR)
            stringBuilder2.append(aid.aid)
            // From PUP_1_8_4 on, the kernel follows two separators, leaving an empty field between
            // the AID and the kernel.
            if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
                stringBuilder2.append(RECORD_SEPARATOR)
                stringBuilder2.append(RECORD_SEPARATOR)
                stringBuilder2.append(aid.kernel)
            }

            val aidValue: String = stringBuilder2.toString()
            stringBuilder.append(formatTlv(index, aidValue, lengthTlv))
        }
        return stringBuilder.toString()
    }

    private fun serializeLimits(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "09"
        limits.forEach { l ->
            val stringBuilder2: StringBuilder = StringBuilder()
            stringBuilder2.append(padLeft(l.id, 2))
            stringBuilder2.append(l.terminalLimit)
            stringBuilder2.append(l.onlineLimit)
            stringBuilder2.append(l.cardholderVerificationLimit)
            stringBuilder2.append(l.deviceFormat)
            val limitValue: String = stringBuilder2.toString()
            stringBuilder.append(formatTlv(index, limitValue, 2))
        }
        return stringBuilder.toString()
    }

    private fun serializeApplications(specificationsVersion: SpecificationsVersion): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "10"
        applications.forEach { a ->
            val stringBuilder2: StringBuilder = StringBuilder()
            stringBuilder2.append(padLeft(a.id, 2))
            stringBuilder2.append(a.terminalType)
            stringBuilder2.append(a.terminalCapabilities)
            // In newer versions the capabilities without cardholder verification are inserted
            // between terminal capabilities and additional capabilities, so the field order
            // differs by version and not just the field count.
            if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
                stringBuilder2.append(a.terminalCapabilitiesWithoutCardholderVerification)
            }
            stringBuilder2.append(a.additionalCapabilities)
            stringBuilder2.append(a.commerceCategoryCode)
            // terminalQualifiers is only written before PUP_1_8_4, though it is always one of the
            // five fields used to match profiles in addAidDetail.
            if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
                stringBuilder2.append(a.additionalParameters)
                stringBuilder2.append(a.expresspayCapabilities)
                stringBuilder2.append(a.supportedFunctionalities)
            } else {
                stringBuilder2.append(a.terminalQualifiers)
            }

            val applicationValue: String = stringBuilder2.toString()
            stringBuilder.append(formatTlv(index, applicationValue, 2))
        }
        return stringBuilder.toString()
    }

    private fun serializeUdols(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "11"
        udols.forEach { u ->
            val stringBuilder2: StringBuilder = StringBuilder()
            stringBuilder2.append(padLeft(u.id, 2))
            stringBuilder2.append(u.udolDefault)
            val udolValue: String = stringBuilder2.toString()
            stringBuilder.append(formatTlv(index, udolValue, 2))
        }
        return stringBuilder.toString()
    }

    private fun serializePrograms(specificationsVersion: SpecificationsVersion): String {
        val stringBuilder: StringBuilder = StringBuilder()
        val index: String = "12"
        programs.forEach { p ->
            val stringBuilder2: StringBuilder = StringBuilder()
            stringBuilder2.append(padLeft(p.id, 2))
            stringBuilder2.append(p.terminalLimit)
            stringBuilder2.append(p.onlineLimit)
            stringBuilder2.append(p.cardholderVerificationLimit)
            // The program identifier is set apart from the concatenated limits by a separator.
            stringBuilder2.append(RECORD_SEPARATOR)
            stringBuilder2.append(p.programIdentifier)
            // The application identifier is only written from PUP_1_8_4 on; older versions drop it
            // silently.
            if (specificationsVersion >= SpecificationsVersion.PUP_1_8_4) {
                stringBuilder2.append(RECORD_SEPARATOR)
                stringBuilder2.append(p.applicationIdentifier)
            }
            val programValue: String = stringBuilder2.toString()
            stringBuilder.append(formatTlv(index, programValue, 2))
        }
        return stringBuilder.toString()
    }

    /**
     * This is the only way key rows are written; callers that need both payloads call serialize
     * and serializePublicKeys separately.
     */
    fun serializePublicKeys(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        stringBuilder.append(serializeCapks())
        return stringBuilder.toString()
    }

    private fun serializeCapks(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        capks.forEach { c ->
            val stringBuilder2: StringBuilder = StringBuilder()
            stringBuilder2.append(c.rid)
            stringBuilder2.append(c.index)
            // The length is the key string's character count; the first four characters of
            // intToHexString's output are dropped before it is written.
            val keyLength: String = intToHexString(c.key.length).substring(4)
            stringBuilder2.append(keyLength)
            stringBuilder2.append(c.key)
            // StringBuilder.append(Int) writes the exponent length as unpadded decimal text, so a
            // length of 6 adds "6" and a length of 10 adds "10".
            stringBuilder2.append(c.exponent.length)
            stringBuilder2.append(c.exponent)
            val capkValue: String = stringBuilder2.toString()
            // Each key record is framed as "A", "00", a 4-place length and "#", with no closing
            // quote, unlike the formatTlv records.
            stringBuilder.append("A")
            stringBuilder.append("00")
            // The +1 counts the "#" that follows: a 300-character value is written with
            // padLeft(301, 4).
            stringBuilder.append(padLeft(capkValue.length + 1, 4))
            stringBuilder.append("#")
            stringBuilder.append(capkValue)
        }
        return stringBuilder.toString()
    }

    /**
     * The length field counts only the value's characters, not the type, the length field itself
     * or the closing quote.
     */
    private fun formatTlv(
        tlvType: String,
        value: String,
        lengthTlv: Int,
    ): String {
        val stringBuilder: StringBuilder = StringBuilder()
        stringBuilder.append(tlvType)
        stringBuilder.append(padLeft(value.length, lengthTlv))
        stringBuilder.append(value)
        // Every record ends with a quote; serializeBins also uses this character between BINs
        // inside one record.
        stringBuilder.append(QUOTE)
        return stringBuilder.toString()
    }

    private companion object {
        /**
         * "@" separates variable-length text fields inside a record; the quote ends a record.
         */
        private const val RECORD_SEPARATOR: String = "@"
        private const val QUOTE: String = "\""
    }
}

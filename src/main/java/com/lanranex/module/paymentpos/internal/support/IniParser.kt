/*
 * Parses INI-style bytes once, in init, into a map from section to key to value that getValue and
 * getSection then read. readLine walks the byte array with the shared position cursor, splits on
 * \n, drops \r and decodes each line as UTF-8.
 */
package com.lanranex.module.paymentpos.internal.support

internal class IniParser(private val data: ByteArray) {
    private val sectionRegex = Regex("""\s*\[([^]]*)\]\s*""")
    private val entryRegex = Regex("""\s*([^=]*)=(.*)""")
    private val entries = HashMap<String, HashMap<String, String>>()
    private var position = 0

    init {
        var section: String? = null
        var line = readLine()
        while (line != null) {
            val matchSection = sectionRegex.matchEntire(line)
            if (matchSection != null && matchSection.groups.isNotEmpty()) {
                // Header names are trimmed, so "  [ main ] " gives the section "main".
                section = matchSection.groupValues[1].trim()
            } else {

                val matchEntry = entryRegex.matchEntire(line)
                // Lines before any header, blank lines and lines without = are dropped.
                if (section === null || matchEntry === null || matchEntry.groups.isEmpty()) {
                    // ignore this invalid line
                } else {

                    // The key ends at the first =, so "a = b=c" gives key "a" and value "b=c". A
                    // repeated key keeps its last value.
                    val key = matchEntry.groupValues[1].trim()
                    val value = matchEntry.groupValues[2].trim()

                    // A section is created only on its first valid entry, so a header with no
                    // entries never appears.
                    if (!entries.containsKey(section))
                        entries[section] = HashMap()
                    entries[section]!![key] = value
                }
            }

            line = readLine()
        }
    }

    fun getValue(section: String, key: String, defaultValue: String): String {
        val sec = entries[section] ?: return defaultValue
        return sec[key] ?: defaultValue
    }

    /**
     * Every entry of one section, or null when the file has no entry under that header.
     */
    fun getSection(section: String): Map<String, String>? {
        return entries[section]
    }

    private fun readLine(): String? {
        if (data.size <= position) return null

        var dataLine = byteArrayOf()
        while (data.size > position) {
            val char = data[position++]
            if (char == '\n'.code.toByte()) break
            if (char != '\r'.code.toByte())
                dataLine += char
        }

        return dataLine.decodeToString()
    }
}

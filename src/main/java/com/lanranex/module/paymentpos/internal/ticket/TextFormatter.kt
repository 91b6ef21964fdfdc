package com.lanranex.module.paymentpos.internal.ticket

/**
 * Fixed-width thermal printer text formatter.
 * All line-width logic uses a line length of 34 chars.
 */
object TextFormatter {

    /**
     * Wraps [text] into lines no longer than 34 characters.
     * Appends a newline after each line.
     */
    fun wrapText(text: String): String {
        val sb = StringBuilder()
        for (line in splitLines(text)) {
            sb.append(line).append('\n')
        }
        return sb.toString()
    }

    /**
     * Builds a two-column line: [left] padded with spaces to fill the row,
     * ending with [right].
     *
     * Spaces count = 34 - left.length - right.length.
     * If total length exceeds 34 the columns are placed on separate lines.
     */
    fun formatLine(left: String, right: String): String {
        val sb = StringBuilder()
        // When both columns are empty the result is an empty string with no newline.
        if (left.isNotEmpty() || right.isNotEmpty()) {
            val total = left.length + right.length
            // Over 34 chars the right column goes on its own line or lines and is not
            // right-aligned.
            if (total > 34) {
                sb.append(wrapText(left))
                sb.append(wrapText(right))
            } else {
                val line = buildString {
                    append(left)
                    // Example: left "TOTAL" and right "12,50" give 34 - 5 - 5 = 24 spaces, which
                    // fills the row exactly.
                    repeat(34 - left.length - right.length) {
                        append(" ")
                    }
                    append(right)
                }
                sb.append(wrapText(line))
            }
        }
        return sb.toString()
    }

    /**
     * Centers [text] within 34 characters by prepending spaces.
     */
    fun centerText(text: String): String {
        val sb = StringBuilder()
        for (line in splitLines(text)) {
            // Integer division leaves any odd space on the right, so a 5-char line gets 14 spaces.
            // A line over 34 gets none, since repeat skips negative counts.
            repeat((34 - line.length) / 2) {
                sb.append(" ")
            }
            sb.append(wrapText(line))
        }
        return sb.toString()
    }

    /**
     * Splits [text] into word-wrapped lines at 34 characters.
     * Words that are too long are placed alone on a line (not split mid-word).
     */
    fun splitLines(text: String): ArrayList<String> {
        // Text of 34 chars or fewer is returned as a single line, unchanged.
        if (text.length > 34) {
            val lines = ArrayList<String>()
            val lineBuilder = StringBuilder()
            for (word in text.split(" ")) {
                if (lineBuilder.isNotEmpty()) {
                    lineBuilder.append(" ")
                }
                // The separating space is already counted here, so a joined line stays within 34.
                // The trim below drops that trailing space.
                if (lineBuilder.isNotEmpty() && lineBuilder.length + word.length > 34) {
                    lines.add(lineBuilder.toString().trim())
                    lineBuilder.clear()
                }
                lineBuilder.append(word)
            }
            lines.add(lineBuilder.toString())
            return lines
        } else {
            return arrayListOf(text)
        }
    }

    /**
     * Returns a single newline character.
     */
    fun newLine(): String = "\n"

    /**
     * Returns a line filled with [character] repeated 34 times, plus newline.
     */
    fun separatorLine(character: String): String {
        val sb = StringBuilder()
        // The whole string is repeated 34 times, so a multi-char argument gives a line longer than
        // 34.
        repeat(34) {
            sb.append(character)
        }
        sb.append('\n')
        return sb.toString()
    }
}

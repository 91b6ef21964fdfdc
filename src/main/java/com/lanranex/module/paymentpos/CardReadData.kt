/*
 * Result of a card read, passed to Events.CardRead.onCardReadComplete; each field starts at an
 * empty default.
 */
package com.lanranex.module.paymentpos

/**
 * Data read from a card.
 */
class CardReadData {
    var readingType: ReadingType = ReadingType.NONE
    var expiredCard: Boolean = false
    var cardBIN: String = ""
    var serviceCode: String = ""
    var track1: String = ""
    var track2: String = ""
}

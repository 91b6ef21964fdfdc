package com.lanranex.module.paymentpos.internal.messages;

/**
 * EnglishMessages - Enum used for POS Messages
 *
 * Provides English texts for errors, POS messages and receipts.
 */
public enum EnglishMessages implements LocalizedText {
    /**
     * The bracketed tokens [AMOUNT], [DONATION] and [ENTITY] mark where values go; keep them
     * unchanged and spelled exactly as in the Spanish template.
     */
    DONATIONS_MESSAGE_TEMPLATE("WOULD YOU LIKE TO ROUND UP YOUR SALE TO [AMOUNT] AND MAKE A DONATION OF [DONATION] TO [ENTITY]?"),
    /**
     * Constant names must stay identical to those in SpanishMessages, so the same name resolves
     * through fromName in either language.
     */
    ERROR_8000("Unmanaged error"),
    ERROR_8003("Invalid card"),
    ERROR_8004("Invalid box"),
    ERROR_8005("Cancelled"),
    ERROR_8100("Device: incorrect data"),
    ERROR_8101("Device: unable to communicate"),
    ERROR_8102("Device: internal protocol error"),
    ERROR_8103("Device: operation cancelled"),
    ERROR_8104("Device: update failed"),
    ERROR_8105("Device: new update received and rebooting"),
    ERROR_8208("Device: update needed"),
    ERROR_8209("Device: not initialized"),
    ERROR_8210("Device: not operating"),
    ERROR_8211("Device: busy"),
    ERROR_8212("Device: changed"),
    ERROR_8301("Update protocol error: connecting to host"),
    ERROR_8302("Update protocol error: performing protocol"),
    ERROR_8401("Host protocol error: processing input data"),
    ERROR_8402("Host protocol error: connecting to host"),
    ERROR_8403("Host protocol error: sending input frame"),
    ERROR_8404("Host protocol error: receiving output frame"),
    ERROR_8405("Host protocol error: parsing output data"),
    ERROR_AAC("DENIED"),
    /** Message asking to swipe, insert or tap the card. */
    MESSAGES_PLEASE_SWIPE_INSERT_TAP_CARD("PLEASE, SWIPE, INSERT OR TAP CARD."),
    /** Message displayed when the Magstripe is being read. */
    MESSAGES_MAGSTRIPE_READING("SWIPE READING"),
    /** Message displayed when an error occurs when reading the magnetic stripe. */
    MESSAGES_ERROR_READING_MAGSTRIPE("ERROR READING SWIPE"),
    /** Message displayed when a new transaction is being processed. */
    MESSAGES_PROCESSING_TRANSACTION("PROCESSING TRANSACTION"),
    /** Message displayed when a transaction is approved. */
    MESSAGES_TRANSACTION_ACCEPTED("TRANSACTION ACCEPTED"),
    /** Message displayed when a transaction is not approved. */
    MESSAGES_TRANSACTION_DENIED("TRANSACTION DENIED"),
    /** Message displayed for manual entry of the card data. */
    MESSAGES_MANUAL_ENTRY("MANUAL ENTRY"),
    /** Message displayed when the contactless chip of a card is being read. */
    MESSAGES_CONTACTLESS_READING("CONTACTLESS READING"),
    /** Message displayed during an NFC reading. */
    MESSAGES_NFC_READING("NFC READING"),
    /** Message displayed when the chip inserted of a card is being read. */
    MESSAGES_CHIP_READING("CHIP READING"),
    /** Message displayed while the PIN of a card is being entered. */
    MESSAGES_TYPE_CARD_PIN("TYPE CARD PIN"),
    /** Message displayed while the signature is being requested. */
    MESSAGES_REQUESTING_SIGNATURE("REQUESTING SIGNATURE"),
    /** Message displayed after a transaction is reversed. */
    MESSAGES_TRANSACTION_REVERSED("TRANSACTION REVERSED"),
    /** Message displayed while DCC is being requested. */
    MESSAGES_REQUESTING_DCC("REQUESTING DCC"),

    /**
     * Receipt texts, kept apart from the on-screen MESSAGES_ entries above.
     */
    TICKETS_SALE("SALE"),
    TICKETS_REFUND("REFUND"),
    TICKETS_PREAUTHORIZATION("PREAUTHORIZATION"),
    TICKETS_PREAUTHORIZATION_CONFIRMATION("PREAUTHORIZATION_CONFIRMATION"),
    TICKETS_PREAUTHORIZATION_CANCELLATION("PREAUTHORIZATION_CANCELLATION"),
    TICKETS_PREAUTHORIZATION_SUBSTITUTION("PREAUTHORIZATION_SUBSTITUTION"),
    TICKETS_TRANSACTION_NUMBER("Transaction:"),
    TICKETS_AUTHORIZATION_CODE("Aut:"),
    TICKETS_OPERATION_NUMBER("Oper:"),
    TICKETS_RESULT_AUTHORIZED("AUTHORIZED"),
    TICKETS_RESPONSE_CODE("Resp.Cod:"),
    TICKETS_VALIDATION_METHOD_TRANSACTION_WITH_PIN("TRANSACTION WITH PIN"),
    TICKETS_VALIDATION_METHOD_SIGNATURE_NOT_NECESSARY("SIGNATURE NOT NECESSARY"),
    TICKETS_VALIDATION_METHOD_DEVICE_VERIFIED("DEVICE VERIFIED"),
    TICKETS_COMMERCE_SIGNATURE("- COMMERCE SIGNATURE -"),
    TICKETS_CLIENT_SIGNATURE("- CARDHOLDER SIGNATURE -"),
    TICKETS_CONTACTLESS_TRANSACTION("CONTACTLESS TRANSACTION"),
    TICKETS_DENIED_OPERATION("DENIED OPERATION"),
    TICKETS_ERROR_CODE("Code:"),
    TICKETS_COMMERCE_FUC("FUC:"),
    TICKETS_DEVICE_SERIAL_NUMBER("Ter:"),
    TICKETS_DATE("Date:"),
    TICKETS_TIME("Time:"),
    TICKETS_COMMERCE_TICKET("* COMMERCE TICKET *"),
    TICKETS_CLIENT_COPY("* CLIENT COPY *"),
    TICKETS_CLIENT_TICKET("* CLIENT TICKET *"),
    TICKETS_COMMERCE_COPY("* COMMERCE COPY *"),
    TICKETS_REFERENCE("Ref:"),
    TICKETS_DCC_TRANSACTION_AMOUNT("TRANSACTION AMOUNT"),

    TICKETS_DONATION_ACCEPTED_MESSAGE("THANK YOU FOR YOUR DONATION"),
    TICKETS_DONATION_DENIED_MESSAGE("DONATION DENIED");

    /**
     * Set once per constant at construction and never reassigned.
     */
    private final String text;

    EnglishMessages(String text) {
        this.text = text;
    }

    /**
     * Final, so callers always get the text given in the constant's declaration.
     */
    @Override
    public final String getText() {
        return text;
    }

    /**
     * Looks up a constant by its exact, case-sensitive name, for example "TICKETS_SALE". An
     * unknown name throws IllegalArgumentException and null throws NullPointerException. Renaming
     * a constant here breaks any caller that still passes the old name.
     */
    public static EnglishMessages fromName(String name) {
        return EnglishMessages.valueOf(name);
    }
}

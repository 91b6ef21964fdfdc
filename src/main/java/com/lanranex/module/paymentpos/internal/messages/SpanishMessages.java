package com.lanranex.module.paymentpos.internal.messages;

/**
 * SpanishMessages - Enum used for POS Messages
 *
 * Provides Spanish texts for errors, POS messages and receipts.
 */
public enum SpanishMessages implements LocalizedText {
    /**
     * The bracketed tokens [AMOUNT], [DONATION] and [ENTITY] mark where values go; keep them
     * unchanged and spelled exactly as in the English template.
     */
    DONATIONS_MESSAGE_TEMPLATE("¿DESEA REDONDEAR A [AMOUNT] SU VENTA Y REALIZAR UNA DONACION DE [DONATION] A [ENTITY]?"),
    /**
     * Constant names must stay identical to those in EnglishMessages, so the same name resolves
     * through fromName in either language.
     */
    ERROR_8000("Error no controlado"),
    ERROR_8003("Tarjeta inválida"),
    ERROR_8004("Cajón inválido"),
    ERROR_8005("Cancelado"),
    ERROR_8100("Dispositivo: datos incorrectos"),
    ERROR_8101("Dispositivo: imposible comunicar"),
    ERROR_8102("Dispositivo: error de protocolo interno"),
    ERROR_8103("Dispositivo: operación cancelada"),
    ERROR_8104("Dispositivo: fallo en la actualización"),
    ERROR_8105("Dispositivo: nueva actualización recibida y reiniciando"),
    ERROR_8208("Dispositivo: requiere actualización"),
    ERROR_8209("Dispositivo: no inicializado"),
    ERROR_8210("Dispositivo: no operativo"),
    ERROR_8211("Dispositivo: ocupado"),
    ERROR_8212("Dispositivo: cambiado"),
    ERROR_8301("Error protocolo actualización: conectando al host"),
    ERROR_8302("Error protocolo actualización: realizando protocolo"),
    ERROR_8401("Error protocolo host: procesando datos entrada"),
    ERROR_8402("Error protocolo host: conectando al host"),
    ERROR_8403("Error protocolo host: enviando trama entrada"),
    ERROR_8404("Error protocolo host: reciviendo trama salida"),
    ERROR_8405("Error protocolo host: procesando datos salida"),
    ERROR_AAC("DENEGADA"),
    /** Message asking to swipe, insert or tap the card. */
    MESSAGES_PLEASE_SWIPE_INSERT_TAP_CARD("POR FAVOR, PASE, INSERTE O APROXIME TARJETA"),
    /** Message displayed when the Magstripe is being read. */
    MESSAGES_MAGSTRIPE_READING("LECTURA DE BANDA"),
    /** Message displayed when an error occurs when reading the magnetic stripe. */
    MESSAGES_ERROR_READING_MAGSTRIPE("ERROR LEYENDO BANDA"),
    /** Message displayed when a new transaction is being processed. */
    MESSAGES_PROCESSING_TRANSACTION("PROCESANDO TRANSACCIÓN"),
    /** Message displayed when a transaction is approved. */
    MESSAGES_TRANSACTION_ACCEPTED("TRANSACCIÓN ACEPTADA"),
    /** Message displayed when a transaction is not approved. */
    MESSAGES_TRANSACTION_DENIED("TRANSACCIÓN DENEGADA"),
    /** Message displayed for manual entry of the card data. */
    MESSAGES_MANUAL_ENTRY("ENTRADA MANUAL"),
    /** Message displayed when the contactless chip of a card is being read. */
    MESSAGES_CONTACTLESS_READING("LECTURA CONTACTLESS"),
    /** Message displayed during an NFC reading. */
    MESSAGES_NFC_READING("LECTURA NFC"),
    /** Message displayed when the chip inserted of a card is being read. */
    MESSAGES_CHIP_READING("LECTURA CHIP"),
    /** Message displayed while the PIN of a card is being entered. */
    MESSAGES_TYPE_CARD_PIN("INTRODUZCA PIN TARJETA"),
    /** Message displayed while the signature is being requested. */
    MESSAGES_REQUESTING_SIGNATURE("SOLICITANDO FIRMA"),
    /** Message displayed after a transaction is reversed. */
    MESSAGES_TRANSACTION_REVERSED("TRANSACCIÓN ANULADA"),
    /** Message displayed while DCC is being requested. */
    MESSAGES_REQUESTING_DCC("SOLICITANDO DCC"),

    /**
     * Receipt texts, kept apart from the on-screen MESSAGES_ entries above.
     */
    TICKETS_SALE("VENTA"),
    TICKETS_REFUND("DEVOLUCIÓN"),
    TICKETS_PREAUTHORIZATION("PREAUTORIZACIÓN"),
    TICKETS_PREAUTHORIZATION_CONFIRMATION("CONFIRMACIÓN PREAUTORIZACIÓN"),
    TICKETS_PREAUTHORIZATION_CANCELLATION("CANCELACIÓN PREAUTORIZACIÓN"),
    TICKETS_PREAUTHORIZATION_SUBSTITUTION("SUSTITUCIÓN PREAUTORIZACIÓN"),
    TICKETS_TRANSACTION_NUMBER("Transacción:"),
    TICKETS_AUTHORIZATION_CODE("Aut:"),
    TICKETS_OPERATION_NUMBER("Oper:"),
    TICKETS_RESULT_AUTHORIZED("AUTORIZADA"),
    TICKETS_RESPONSE_CODE("Cód.Resp.:"),
    TICKETS_VALIDATION_METHOD_TRANSACTION_WITH_PIN("OPERACIÓN CON PIN"),
    TICKETS_VALIDATION_METHOD_SIGNATURE_NOT_NECESSARY("FIRMA NO NECESARIA"),
    TICKETS_VALIDATION_METHOD_DEVICE_VERIFIED("VERIFICADO POR DISPOSITIVO"),
    TICKETS_COMMERCE_SIGNATURE("- FIRMA COMERCIO -"),
    TICKETS_CLIENT_SIGNATURE("- FIRMA CLIENTE -"),
    TICKETS_CONTACTLESS_TRANSACTION("OPERACIÓN CONTACTLESS"),
    TICKETS_DENIED_OPERATION("OPERACIÓN DENEGADA"),
    TICKETS_ERROR_CODE("Codigo:"),
    TICKETS_COMMERCE_FUC("FUC:"),
    TICKETS_DEVICE_SERIAL_NUMBER("Ter:"),
    TICKETS_DATE("Fecha:"),
    TICKETS_TIME("Hora:"),
    TICKETS_COMMERCE_TICKET("* RECIBO COMERCIO *"),
    TICKETS_CLIENT_COPY("* COPIA CLIENTE *"),
    TICKETS_CLIENT_TICKET("* RECIBO CLIENTE *"),
    TICKETS_COMMERCE_COPY("* COPIA COMERCIO *"),
    TICKETS_REFERENCE("Ref:"),
    TICKETS_DCC_TRANSACTION_AMOUNT("TRANSACTION AMOUNT"),

    TICKETS_DONATION_ACCEPTED_MESSAGE("MUCHAS GRACIAS POR SU DONACIÓN"),
    TICKETS_DONATION_DENIED_MESSAGE("DONACIÓN DENEGADA");

    /**
     * Set once per constant at construction and never reassigned.
     */
    private final String text;

    SpanishMessages(String text) {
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
     * Looks up a constant by its exact, case-sensitive name, for example "ERROR_8101". An unknown
     * name throws IllegalArgumentException and null throws NullPointerException. Renaming a
     * constant here breaks any caller that still passes the old name.
     */
    public static SpanishMessages fromName(String name) {
        return SpanishMessages.valueOf(name);
    }
}

package com.lanranex.module.paymentpos.internal.messages;

/**
 * LocalizedText - Interface used for POS Messages
 *
 * Provides the text of a localized message.
 */
public interface LocalizedText {
    /**
     * Returns this message's text in the implementing language.
     */
    String getText();
}

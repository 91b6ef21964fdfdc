/*
 * Exercises the facade's settings calls without a terminal. It checks both the in-memory values,
 * read through ParameterStore, and what is written to paymentpos.ini in the working directory,
 * read back with IniParser from its PaymentPOS section. Environment, reset, extra keys and
 * language are each shown to persist, so a later load sees them. restore sets Spanish first
 * because resetConfiguration keeps the language, then resets and terminates so the next test
 * starts from the environment defaults.
 */
package com.lanranex.module.paymentpos

import com.lanranex.module.paymentpos.internal.dispatch.AppInfo
import com.lanranex.module.paymentpos.internal.dispatch.ParameterStore
import com.lanranex.module.paymentpos.internal.messages.LanguageStrings
import com.lanranex.module.paymentpos.internal.messages.SpanishMessages
import com.lanranex.module.paymentpos.internal.settings.SettingKey
import com.lanranex.module.paymentpos.internal.support.CertificationChecker
import com.lanranex.module.paymentpos.internal.support.IniParser
import java.io.File
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The settings calls of PaymentPOS that need no terminal (environment, reset, extra configuration,
 * language, version, status, information) and the stored file they persist to.
 */
class SettingsTest {
    /**
     * Resolved against the working directory of the test run, where the assertions below expect
     * the library's stored file.
     */
    private val file = File(System.getProperty("user.dir"), "paymentpos.ini")

    /** The stored value of [key], as a second start reads it. */
    private fun stored(key: String) = IniParser(file.readBytes()).getValue("PaymentPOS", key, "")

    @AfterEach
    fun restore() {
        PaymentPOS.setLanguage("es-ES")
        PaymentPOS.resetConfiguration()
        PaymentPOS.terminate()
    }

    @Test
    fun `setEnvironment stores the environment and loads its defaults`() {
        assertTrue(PaymentPOS.setEnvironment(Environment.TEST))
        PaymentPOS.setExtraConfiguration("DELCO_HOST_IP_1", "127.0.0.1")
        // Setting the same environment again, here by name, returns true without reloading
        // defaults, so the host address set in between survives.
        assertTrue(PaymentPOS.setEnvironment("TEST"))
        assertEquals("127.0.0.1", ParameterStore.getValue("DELCO_HOST_IP_1"), "same environment: kept")

        // Switching environment loads that environment's defaults: the extra host address is gone
        // and the currency is back to 978, and the new name is stored.
        assertTrue(PaymentPOS.setEnvironment("DEVELOPMENT"))
        assertEquals("DEVELOPMENT", PaymentPOS.getInformation().environment)
        assertEquals("", ParameterStore.getValue("DELCO_HOST_IP_1"), "other environment: its defaults")
        assertEquals("978", ParameterStore.getParameter(SettingKey.COMMERCE_CURRENCY))
        assertEquals("DEVELOPMENT", stored("ENVIRONMENT"))
    }

    @Test
    fun `unknown environment names are refused and change nothing`() {
        assertTrue(PaymentPOS.setEnvironment(Environment.PRODUCTION))
        // Names must match exactly; an unknown name or a lower-case spelling returns false and
        // leaves PRODUCTION in place.
        assertFalse(PaymentPOS.setEnvironment("STAGING"))
        assertFalse(PaymentPOS.setEnvironment("production"))
        assertEquals("PRODUCTION", PaymentPOS.getInformation().environment)
    }

    @Test
    fun `resetConfiguration returns to the environment defaults and keeps environment and language`() {
        PaymentPOS.setEnvironment(Environment.TEST)
        PaymentPOS.setLanguage("en-GB")
        PaymentPOS.setExtraConfiguration("UPDATE_HOST_PORT", "9000")
        PaymentPOS.setExtraConfiguration("COMMERCE_CURRENCY", "840")
        // Both extra keys revert, UPDATE_HOST_PORT to empty and COMMERCE_CURRENCY to 978, while
        // ENVIRONMENT and LANGUAGE are written back unchanged.
        PaymentPOS.resetConfiguration()
        assertEquals("", ParameterStore.getValue("UPDATE_HOST_PORT"))
        assertEquals("978", stored("COMMERCE_CURRENCY"))
        assertEquals("TEST", stored("ENVIRONMENT"))
        assertEquals("en-GB", stored("LANGUAGE"))
    }

    @Test
    fun `setExtraConfiguration sets any stored key and a second start reads it back`() {
        PaymentPOS.setEnvironment(Environment.TEST)
        PaymentPOS.setExtraConfiguration("UPDATE_HOST_IP_1", "127.0.0.1")
        PaymentPOS.setExtraConfiguration("API_URL", "http://127.0.0.1:1/")
        PaymentPOS.setExtraConfiguration("COMMERCE_NAME", "BAR PEPE")
        // The lower-case spelling turns certification mode on at once, with no initialize needed.
        PaymentPOS.setExtraConfiguration("CERTIFICATION_MODE", "true")
        assertEquals("127.0.0.1", ParameterStore.getValue("UPDATE_HOST_IP_1"))
        assertEquals("http://127.0.0.1:1/", ParameterStore.getParameter(SettingKey.API_URL))
        assertTrue(CertificationChecker.isCertificationMode())

        // load rereads the stored file, as a fresh start of the library would.
        ParameterStore.load()
        assertEquals("BAR PEPE", PaymentPOS.getInformation().commerceName)
        // Appends a second COMMERCE_NAME line; after load the later line wins, and the keys
        // written earlier are kept.
        file.appendText("COMMERCE_NAME=BAR LUIS\n")
        ParameterStore.load()
        assertEquals("BAR LUIS", PaymentPOS.getInformation().commerceName)
        assertEquals("127.0.0.1", ParameterStore.getValue("UPDATE_HOST_IP_1"))
    }

    @Test
    fun `setLanguage switches the texts, persists, and ignores a malformed code`() {
        PaymentPOS.setLanguage("en-GB")
        // TICKETS_SALE is a message key that LanguageStrings resolves in the current language, so
        // after en-GB the text is English.
        assertEquals("SALE", LanguageStrings.getString(SpanishMessages.TICKETS_SALE))
        assertEquals("en-GB", stored("LANGUAGE"))
        // Neither a bare language name nor a lower-case region is accepted; both are ignored, so
        // the English text stays.
        PaymentPOS.setLanguage("english")
        PaymentPOS.setLanguage("es-es")
        assertEquals("SALE", LanguageStrings.getString(SpanishMessages.TICKETS_SALE))
        PaymentPOS.setLanguage("es-ES")
        assertEquals("VENTA", LanguageStrings.getString(SpanishMessages.TICKETS_SALE))
        assertEquals("es-ES", stored("LANGUAGE"))
    }

    @Test
    fun `version, status and information before initialize`() {
        // The reported version is AppInfo.version and must have three dot-separated numeric parts.
        assertEquals(AppInfo.version, PaymentPOS.getLibraryVersion())
        assertTrue(Regex("""\d+\.\d+\.\d+""").matches(PaymentPOS.getLibraryVersion()))
        assertEquals(LibraryStatus.UNINITIALIZED, PaymentPOS.getLibraryStatus())

        PaymentPOS.setEnvironment(Environment.TEST)
        PaymentPOS.setExtraConfiguration("COMMERCE_NAME", "BAR PEPE")
        PaymentPOS.setExtraConfiguration("COMMERCE_ADDRESS", "CALLE MAYOR 1")
        PaymentPOS.setExtraConfiguration("COMMERCE_NUMBER", "123456789")
        // Currency 840 is reported below through its alphabetic code.
        PaymentPOS.setExtraConfiguration("COMMERCE_CURRENCY", "840")
        val info = PaymentPOS.getInformation()
        assertEquals(LibraryStatus.UNINITIALIZED, info.libraryStatus)
        assertEquals("TEST", info.environment)
        assertEquals("BAR PEPE", info.commerceName)
        assertEquals("CALLE MAYOR 1", info.commerceAddress)
        assertEquals("123456789", info.commerceNumber)
        assertEquals("USD", info.commerceCurrency?.alpha)
        // The device fields stay null until an initialize succeeds.
        assertNull(info.deviceType)
        assertNull(info.deviceName)
        assertNull(info.deviceSerialNumber)
    }
}

package com.lanranex.module.paymentpos.internal.messages

import com.lanranex.module.paymentpos.internal.dispatch.ParameterStore
import com.lanranex.module.paymentpos.internal.settings.SettingKey

/**
 * Default strings.
 * ¡¡Default strings.!!
 */
object LanguageStrings {
	private var language = ParameterStore.instance.getParameterOrDefault(SettingKey.LANGUAGE, "es-ES")

	/**
	 * Returns the text of the given string in the current language.
	 */
	fun getString(stringId: SpanishMessages): String = if (language.equals("en-GB")) {
		EnglishMessages.fromName(stringId.name)
	} else {
		SpanishMessages.fromName(stringId.name)
	}.text

	/**
	 * Sets the dialog language.
	 * ¡¡Sets the language of the dialogs.!!
	 *
	 * @param languageCode Dialog language, in the form `xx-XX` (for example `es-ES` or `en-GB`).
	 *
	 * @return Result indicating whether the setting was successful or not.
	 *
	 * * `true`: Successful setting.
	 * * `false`: The code was not valid or the language was already set.
	 */
	fun setLanguage(languageCode: String): Boolean {
		if (Regex("^[a-z]{2}-[A-Z]{2}\$").matches(languageCode) && languageCode != language) {
			language = languageCode
			ParameterStore.instance.setParameter(SettingKey.LANGUAGE, languageCode)
			return true
		}

		return false
	}
}

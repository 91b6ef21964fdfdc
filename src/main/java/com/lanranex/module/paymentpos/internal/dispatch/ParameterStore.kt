package com.lanranex.module.paymentpos.internal.dispatch

import com.lanranex.module.paymentpos.internal.settings.SettingKey
import com.lanranex.module.paymentpos.internal.support.FileStore
import com.lanranex.module.paymentpos.internal.support.IniParser
import com.lanranex.module.paymentpos.internal.support.WorkingDirectory

/**
 * The library's one settings store: a string-keyed map of parameters, persisted as the section
 * [SECTION] of the INI file `<user.dir>/paymentpos.ini` (see [WorkingDirectory]). Keys are
 * [SettingKey] names plus raw keys such as `UPDATE_HOST_IP_1`..`_5` and `DELCO_HOST_IP_1`..`_5`;
 * [ParameterMap] (the extra configuration of PaymentPOS.setExtraConfiguration) writes and reads
 * the same map.
 *
 * The environments and their default values come from the resource [ENVIRONMENTS_RESOURCE], one
 * section per environment. The current environment is stored under [SettingKey.ENVIRONMENT].
 *
 * Setters change the map in memory only; [save] (or [commit]) writes the whole map. The stored
 * values are loaded when the object is first used and again by [load]. An empty value counts as
 * unset. All members are synchronized, since listeners and callers use the store from several
 * threads.
 */
internal object ParameterStore {
    private const val SECTION = "PaymentPOS"
    private const val ENVIRONMENTS_RESOURCE = "/paymentpos-environments.ini"

    private val file = FileStore(WorkingDirectory.getUserDirectory() + "/paymentpos.ini")
    private val values = LinkedHashMap<String, String>()

    /** The same object, for callers that write `ParameterStore.instance.x`. */
    val instance get() = this

    init {
        load()
    }

    /**
     * Replaces the parameters in memory with the stored ones; with no stored file the store is
     * empty and no environment is set.
     */
    @Synchronized
    fun load() {
        values.clear()
        if (file.exists()) {
            IniParser(file.readBytes()).getSection(SECTION)?.let { values.putAll(it) }
        }
    }

    /**
     * Writes every parameter to the stored file, replacing its previous content.
     */
    @Synchronized
    fun save() {
        val text = StringBuilder("[$SECTION]\n")
        for ((key, value) in values) {
            text.append(key).append('=').append(value).append('\n')
        }
        file.writeText(text.toString())
    }

    /** The same as [save]. */
    fun commit() {
        save()
    }

    /** The value of a setting, "" when it is unset. */
    fun getParameter(key: SettingKey): String = getValue(key.name)

    /** The value of a setting, [defaultValue] when it is unset or empty. */
    @Synchronized
    fun getParameterOrDefault(key: SettingKey, defaultValue: String): String =
        values[key.name]?.ifEmpty { null } ?: defaultValue

    /** Sets a setting in memory; [save] persists it. */
    fun setParameter(key: SettingKey, value: String) {
        setValue(key.name, value)
    }

    /** The value of a setting, "" when it is unset. */
    operator fun get(key: SettingKey): String = getParameter(key)

    /** The value under a raw key such as `UPDATE_HOST_IP_1`, "" when it is unset. */
    @Synchronized
    fun getValue(key: String): String = values[key] ?: ""

    /** Sets the value under a raw key in memory; [save] persists it. */
    @Synchronized
    fun setValue(key: String, value: String) {
        values[key] = value
    }

    /**
     * True while the commerce number of the current environment is empty.
     */
    fun isUnconfigured(): Boolean = getParameter(SettingKey.COMMERCE_NUMBER).isEmpty()

    /** True once an environment has been selected. */
    fun hasEnvironment(): Boolean = getEnvironment().isNotEmpty()

    /** The name of the current environment, "" when none has been selected. */
    fun getEnvironment(): String = getParameter(SettingKey.ENVIRONMENT)

    /**
     * Selects an environment by its exact name (a section of [ENVIRONMENTS_RESOURCE]). Selecting
     * the current environment changes nothing. Selecting another one resets every parameter to
     * that environment's defaults, as [initEnvironment] does, and saves.
     *
     * @return false when no environment has that name.
     */
    @Synchronized
    fun switchEnvironment(environment: String): Boolean {
        if (readEnvironmentDefaults(environment) == null) return false
        if (environment != getEnvironment()) {
            setParameter(SettingKey.ENVIRONMENT, environment)
            initEnvironment()
        }
        return true
    }

    /**
     * Resets every parameter to the current environment's defaults and saves. The environment and
     * the language are kept; everything else (the configuration received from the hosts, the
     * token, the extra configuration) is dropped. With no environment selected, only the language
     * is kept.
     */
    @Synchronized
    fun initEnvironment() {
        val environment = getEnvironment()
        val language = getParameter(SettingKey.LANGUAGE)
        values.clear()
        if (environment.isNotEmpty()) {
            setParameter(SettingKey.ENVIRONMENT, environment)
            readEnvironmentDefaults(environment)?.let { values.putAll(it) }
        }
        if (language.isNotEmpty()) setParameter(SettingKey.LANGUAGE, language)
        save()
    }

    /**
     * The default values of one environment, null when the resource has no such section.
     */
    private fun readEnvironmentDefaults(environment: String): Map<String, String>? {
        val data = ParameterStore::class.java.getResourceAsStream(ENVIRONMENTS_RESOURCE)
            ?.use { it.readBytes() } ?: return null
        return IniParser(data).getSection(environment)
    }
}

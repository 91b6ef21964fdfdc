/*
 * Reads the certification-mode flag from ParameterMap, and an absent setting counts as off.
 */
package com.lanranex.module.paymentpos.internal.support

import com.lanranex.module.paymentpos.internal.dispatch.ParameterMap
import com.lanranex.module.paymentpos.internal.settings.CertificationSetting

internal object CertificationChecker {
    fun isCertificationMode(): Boolean {
        val value = ParameterMap.instance.getValue(CertificationSetting.CERTIFICATION_MODE.name, "false")
        // Matching is case-sensitive, so "TRUE" or "yes" count as off.
        return value == "1" || value == "true"
    }
}

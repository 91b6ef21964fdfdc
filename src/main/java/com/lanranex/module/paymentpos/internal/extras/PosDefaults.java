package com.lanranex.module.paymentpos.internal.extras;

import com.lanranex.module.paymentpos.internal.util.ConversionUtils;

/**
 * Final subclass of {@link ConversionUtils} that adds no members of its own.
 */
public final class PosDefaults extends ConversionUtils {
}

package com.lanranex.module.paymentpos.internal.model

import com.lanranex.module.paymentpos.internal.delco.DelcoOperation

/**
 * Operation requested from the payment host, sent in SaleRequest as one raw byte: the operation
 * that the host echoes in its ResultMessage.
 */
typealias OperationType = DelcoOperation

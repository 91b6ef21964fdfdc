package com.lanranex.module.paymentpos.internal.operations

import com.lanranex.module.paymentpos.internal.decision.DecisionStatus

/**
 * Outcome of one host operation tied to a sale, such as its donation charge: the host's decision,
 * its reference and the text it sent back.
 */
data class OperationResult(
    val decision: DecisionStatus,
    val reference: String,
    val message: String
)

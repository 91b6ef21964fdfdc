package com.lanranex.module.paymentpos.internal.extras;

/**
 * The update host's LOCK answer: a final subclass of {@link UpdateResult} that adds no members of its own.
 */
public final class UpdateResultLock extends UpdateResult {
}

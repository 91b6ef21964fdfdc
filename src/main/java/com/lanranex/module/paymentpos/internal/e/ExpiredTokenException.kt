package com.lanranex.module.paymentpos.internal.e

/**
 * Thrown when the stored web API token is missing or outside its validity window, so that the
 * device is registered again for a new one.
 */
class ExpiredTokenException : Exception("The web api token is missing or expired")

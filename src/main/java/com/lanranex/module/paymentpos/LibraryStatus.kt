package com.lanranex.module.paymentpos

/**
 * Status of the library.
 */
enum class LibraryStatus {
    /** Not initialized, or terminated. */
    UNINITIALIZED,
    /** Initialized and free for a new operation. */
    READY,
    /** Initializing or performing an operation. */
    WORKING
}

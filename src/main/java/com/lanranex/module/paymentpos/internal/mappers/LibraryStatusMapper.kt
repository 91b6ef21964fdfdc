/*
 * Maps Status to LibraryStatus by constant name; a name that LibraryStatus lacks makes valueOf
 * throw IllegalArgumentException.
 */
package com.lanranex.module.paymentpos.internal.mappers

import com.lanranex.module.paymentpos.LibraryStatus
import com.lanranex.module.paymentpos.internal.settings.Status

object LibraryStatusMapper {

	fun toPublicLibraryStatus(internalLibraryStatus: Status): LibraryStatus =
			LibraryStatus.valueOf(internalLibraryStatus.name)
}

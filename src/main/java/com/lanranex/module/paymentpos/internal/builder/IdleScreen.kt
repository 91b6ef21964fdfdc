/*
 * Chooses a screen image from an update result. For a PARAMETERS result it uses the LOGOIDLE.BMP
 * file when that file holds more than one byte, otherwise the lazily loaded default image, and
 * stores the image under the name SCREEN.PNG. hasScreenImage and hasScreenData both depend on
 * screenLength, which only init and clearScreenData change.
 */
package com.lanranex.module.paymentpos.internal.builder

import com.lanranex.module.paymentpos.internal.extras.UpdateFilesResult

internal class IdleScreen(updateResultFiles: UpdateFilesResult) {

    var logoName: String = "LOGOTCKT.BMP"
        private set
    var logoData: ByteArray? = null
        private set
    private var logoLength: Int = 0
    var screenName: String = "LOGOIDLE.BMP"
        private set
    var screenData: ByteArray? = null
        private set
    private var screenLength: Int = 0

    private val defaultLogo: Lazy<ByteArray> = lazy(DefaultLogoLoader.instance)

    init {
        if (updateResultFiles.resultType == UpdateFilesResult.ResultType.PARAMETERS) {
            val defaultImage = defaultLogo.value
            // The file is looked up under the initial screenName, so this lookup must come before
            // the rename below.
            val imgFile = updateResultFiles.getFile(screenName)
            val imgData = if (imgFile != null && imgFile.size > 1)
                imgFile.data
            else
                defaultImage

            clearScreenData()
            if (imgData != null) {
                screenName = "SCREEN.PNG"
                screenData = imgData
                screenLength = imgData.size
            }
        }
    }

    fun hasScreenImage(): Boolean = hasScreenData()

    fun hasLogoData(): Boolean = false

    fun hasScreenData(): Boolean = screenLength > 0

    fun clearScreenData() {
        screenData = null
        screenLength = 0
    }

    fun clearLogoData() {
        logoData = null
        logoLength = 0
    }
}

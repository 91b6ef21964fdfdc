package com.lanranex.module.paymentpos.internal.builder

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Supplies the default idle-screen image that [IdleScreen] uses when an update brings no
 * LOGOIDLE.BMP: a blank (white) PNG, built in memory.
 */
internal object DefaultLogoLoader {

    private const val WIDTH = 1
    private const val HEIGHT = 1

    /**
     * Builds the PNG bytes of the default image. IdleScreen wraps it in a lazy, so it runs at most
     * once per screen.
     */
    val instance: () -> ByteArray = {
        val image = BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until WIDTH) {
            for (y in 0 until HEIGHT) {
                image.setRGB(x, y, 0xFFFFFF)
            }
        }
        val output = ByteArrayOutputStream()
        ImageIO.write(image, "png", output)
        output.toByteArray()
    }
}

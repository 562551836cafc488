package com.alvavo.dailypay

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): boots the app from its launcher, lets the start screen run its
 * 2 s timer, follows the screens it opens, and prints the one it reached with its texts and a
 * screenshot under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        Screens.nativeGraphics()
        var screen = Screens.launch()
        println("STARTED ${screen.javaClass.name}: ${Screens.texts(screen)}")
        Screens.pass(2500)
        while (true) screen = Screens.next() ?: break
        Screens.pass(500)
        val root = screen.window.decorView
        println("REACHED ${screen.javaClass.name}: ${Screens.texts(screen)}")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("DIALOG: ${Screens.texts(it.window!!.decorView)}") }
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val file = File("target/screen-${screen.javaClass.simpleName}.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT ${file.absolutePath}")
    }
}

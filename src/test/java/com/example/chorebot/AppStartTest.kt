/*
 * Launches the app from empty data and waits for the Setup screen's title and Save button. It then
 * renders the activity's decor view into a bitmap, writes it as a PNG, and checks that the picture
 * holds real content rather than a flat fill. Graphics mode is native so that drawing produces
 * actual pixels.
 */
package com.example.chorebot

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() = resetAppData()

    /** Starts the app and saves a picture of its first screen to target/start.png. */
    @Test
    fun appStartsOnSetupAndDrawsIt() {
        val scenario = launchApp()
        rule.waitForText("Server Setup")
        rule.waitForText("Save")
        rule.runOnIdle {
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap is sized from the laid-out decor view, so the launch must have
                // finished measuring before this runs.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target").mkdirs()
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // Samples every eighth pixel in both directions, which keeps the check cheap while
                // still covering the whole screen.
                val colours = (0 until bitmap.height step 8).flatMap { y ->
                    (0 until bitmap.width step 8).map { x -> bitmap.getPixel(x, y) }
                }.toSet()
                // A flat background with one other colour yields at most two distinct values, so
                // the test needs three or more.
                assertTrue("the first screen draws more than a blank fill", colours.size > 2)
            }
        }
    }
}

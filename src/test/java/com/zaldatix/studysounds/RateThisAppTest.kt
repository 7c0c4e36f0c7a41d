/*
 * Checks the rating prompt. Each of its three buttons and Back must close the prompt and start the
 * home screen. Only Rate Now and No Thanks may set keyRate in the your_prefs preferences, and Rate
 * Now must also open the store page.
 */
package com.zaldatix.studysounds

import android.app.Activity
import android.content.Intent
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateThisAppTest {

    /** Presses a button (or Back for null): the prompt closes onto a fresh home screen. Returns what it started, newest first. */
    private fun press(button: Int?): List<Intent> {
        val activity = Robolectric.buildActivity(RateThisApp::class.java).setup().get()
        if (button == null) activity.onBackPressed() else activity.findViewById<Button>(button).performClick()
        assertTrue(activity.isFinishing)
        // generateSequence stops at the first null, so this collects every intent the prompt
        // started. Because they come newest first, last() is the earliest, and it must be home.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        assertEquals(MainActivity::class.java.name, started.last().component!!.className)
        return started
    }

    /**
     * Reads the flag straight from the app's preferences and gives false when it was never
     * written.
     */
    private fun keyRate() = RuntimeEnvironment.getApplication().getSharedPreferences("your_prefs", Activity.MODE_PRIVATE).getBoolean("keyRate", false)

    @Test
    fun rateNowStoresKeyRateAndOpensStorePage() {
        val store = press(R.id.ratenow).first()
        assertTrue(keyRate())
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.zaldatix.studysounds", store.dataString)
    }

    @Test
    fun noThanksStoresKeyRate() {
        press(R.id.nothank)
        assertTrue(keyRate())
    }

    @Test
    fun laterAndBackStoreNothing() {
        // Both presses share the application's preferences within this test, so the single check
        // after Back covers Later as well.
        press(R.id.later)
        press(null)
        assertFalse(keyRate())
    }
}

/*
 * Checks the home screen under Robolectric. A set-up MainActivity must start loading its banner ad
 * and colour the status bar with the home colour. Play must start the sound screen with a fade and
 * close home. More must open the maker's apps through a view intent and close home.
 */
package com.zaldatix.studysounds

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.widget.Button
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test starts from its own freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun opensWithBannerAdAndHomeStatusBarColor() {
        assertTrue(activity.findViewById<AdView>(R.id.BannerAd_one).isLoading)
        assertEquals(ContextCompat.getColor(activity, R.color.Home_Activity_Color), activity.window.statusBarColor)
    }

    @Test
    fun playOpensSoundScreenWithFadeAndFinishes() {
        val play = activity.findViewById<Button>(R.id.PlayButton)
        play.performClick()
        assertNotNull(play.animation)
        // nextStartedActivity removes the intent it returns from the shadow's queue, so each read
        // consumes one started screen.
        assertEquals(StudySounds::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // The enter animation is the one passed to overridePendingTransition after the start.
        assertEquals(R.anim.activitys_alpha_1, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun moreOpensMakersAppsAndFinishes() {
        activity.findViewById<Button>(R.id.MoreButton).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(activity.moreApps, store.data)
        assertTrue(activity.isFinishing)
    }
}

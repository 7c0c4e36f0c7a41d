/*
 * Drives the sound screen under Robolectric, where time moves on only through idle, which advances
 * the main looper's clock. Each test opens a fresh StudySounds and clicks its views. It reads the
 * media player, backgrounds, timer text and started intents through Robolectric shadows. The sleep
 * timer is tested end to end: setTimer starts a real TimePicker from the request the screen made,
 * sets its wheels and feeds its result back to the screen.
 */
package com.zaldatix.studysounds

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.activity_study_sounds.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StudySoundsTest {

    /**
     * Runs before every test, so any resource the screen plays is a 60000 ms clip with no
     * preparation delay.
     */
    @Before
    fun registerSounds() {
        // The host's part: Robolectric's MediaPlayer plays only sources it has media info for.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
    }

    private fun open() = Robolectric.buildActivity(StudySounds::class.java).setup()

    /**
     * Runs every main-looper task due within ms of clock time. With the default 0, only tasks
     * already due run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Gives the drawable resource id a view's background was made from, so backgrounds compare as
     * plain ids.
     */
    private fun background(view: View) = shadowOf(view.background).createdFromResId

    private fun assertPlaying(activity: StudySounds, sound: Int, image: Int) {
        assertEquals(sound, shadowOf(activity.mp).sourceResId)
        assertTrue(activity.mp!!.isPlaying && activity.mp!!.isLooping)
        assertEquals(image, background(activity.Study_Sounds_Background))
    }

    /** Timer, then the picker set to the given time and its button (or Back), then its result back here. */
    private fun setTimer(activity: StudySounds, hours: Int, minutes: Int, seconds: Int, leaveWithBack: Boolean = false) {
        activity.Timer_Button.performClick()
        // The intent the timer button passed to startActivityForResult. The same request object
        // later routes the picker's result back.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(TimePicker::class.java, request).setup().get()
        picker.findViewById<NumberPicker>(R.id.HourPicker).value = hours
        picker.findViewById<NumberPicker>(R.id.MinutePicker).value = minutes
        picker.findViewById<NumberPicker>(R.id.SecondPicker).value = seconds
        // Back sets no result, so the picker's result code stays RESULT_CANCELED and its result
        // intent stays null.
        if (leaveWithBack) picker.onBackPressed() else picker.findViewById<Button>(R.id.SetTimerButton).performClick()
        assertTrue(picker.isFinishing)
        shadowOf(activity).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Lets the tasks posted while the result was handled run before the caller checks the
        // screen.
        idle()
    }

    @Test
    fun opensOnFirstPictureAndSoundWithAds() {
        val controller = open()
        val activity = controller.get()
        assertPlaying(activity, R.raw.sound1, R.drawable.image1)
        assertTrue(activity.findViewById<AdView>(R.id.BannerAd_two).isLoading)
        // Reflection reaches the private lInterstitial field, which the test has no other way to
        // read.
        val interstitial = StudySounds::class.java.getDeclaredField("lInterstitial").apply { isAccessible = true }
        assertTrue((interstitial.get(activity) as InterstitialAd).isLoading)
        assertEquals(ContextCompat.getColor(activity, R.color.StudySound_Activity_Color), activity.window.statusBarColor)
        // Destroying the screen must release its player, which leaves the shadow in END.
        controller.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mp).state)
    }

    @Test
    fun nextAndBackStepThroughTheSixPairsAndWrap() {
        val activity = open().get()
        val first = activity.mp!!
        activity.Next_Button.performClick()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        assertPlaying(activity, R.raw.sound2, R.drawable.image2)
        // Trace: the first Next reached pair 2, and these two presses reach pair 4, whose timer
        // text has its own colour. Pair 5 brings white back.
        repeat(2) { activity.Next_Button.performClick() }
        assertEquals(Color.parseColor("#702d2d"), activity.Timer_Button.currentTextColor)
        activity.Next_Button.performClick()
        assertEquals(Color.WHITE, activity.Timer_Button.currentTextColor)
        // Pairs 6 and then 1: six Next presses in all wrap around to the first pair.
        repeat(2) { activity.Next_Button.performClick() }
        assertPlaying(activity, R.raw.sound1, R.drawable.image1)
        // From the first pair, Back wraps to the sixth.
        activity.Back_Button.performClick()
        assertPlaying(activity, R.raw.sound6, R.drawable.image6)
    }

    @Test
    fun pauseKeepsPositionAndResumeContinuesFromIt() {
        val activity = open().get()
        // Five seconds of looper time move the shadow player's position on, so the kept position
        // is at least 5000 ms.
        idle(5000)
        activity.ResetPauseResumeButton.performClick()
        assertFalse(activity.mp!!.isPlaying)
        assertEquals(R.drawable.resume_anim, background(activity.ResetPauseResumeButton))
        val kept = activity.mp!!.currentPosition
        assertTrue(kept >= 5000)
        idle(3000)
        activity.ResetPauseResumeButton.performClick()
        assertTrue(activity.mp!!.isPlaying)
        // Three idle seconds while paused leave the position untouched, so playback resumes
        // exactly where pause stopped.
        assertEquals(kept, activity.mp!!.currentPosition)
        assertEquals(R.drawable.pause_button_anim, background(activity.ResetPauseResumeButton))
    }

    @Test
    fun volumeBarFollowsMusicVolumeBothWays() {
        val controller = open()
        val activity = controller.get()
        val audio = activity.getSystemService(AudioManager::class.java)
        // The bar's range equals the music stream's maximum, so each bar step is one volume step.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), activity.seekBar.max)
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), activity.seekBar.progress)
        activity.seekBar.progress = 3
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0)
        // The settings change notice must reach the screen's observer, which copies the stream
        // volume of 10 onto the bar.
        activity.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
        idle()
        assertEquals(10, activity.seekBar.progress)

        controller.destroy()
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
        activity.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
        idle()
        // The bar keeps 10 while the volume is now 4, so the screen must stop listening once it is
        // destroyed.
        assertEquals(10, activity.seekBar.progress)
    }

    @Test
    fun volumeBarMarginsWidenOnlyOnScreensTallerThan1920Px() {
        // Each call opens a new activity, so it picks up whatever qualifiers are in force at that
        // moment.
        val margins = { (open().get().seekBar.layoutParams as ViewGroup.MarginLayoutParams).leftMargin }
        assertEquals(40, margins())
        // At xxhdpi one dp is three pixels, so 800dp is 2400 px tall. That is above 1920, and the
        // margin goes from 40 to 290.
        RuntimeEnvironment.setQualifiers("+h800dp-xxhdpi")
        assertEquals(290, margins())
    }

    @Test
    fun sleepTimerCountsDownThenPausesAndResumeContinues() {
        val activity = open().get()
        setTimer(activity, 0, 1, 30)
        assertEquals(R.anim.bottom_to_top1, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        assertEquals("01:30", activity.Timer_Button.text.toString())
        // A minutes:seconds text is sized 18, while a text with hours is sized 15.5.
        assertEquals(18f, activity.Timer_Button.textSize)
        // 1 min 30 s is 90000 ms, so idling that long lets the countdown reach zero, clear the
        // text and pause playback.
        idle(90000)
        assertEquals("", activity.Timer_Button.text.toString())
        assertFalse(activity.mp!!.isPlaying)
        assertEquals(R.drawable.resume_anim, background(activity.ResetPauseResumeButton))
        val kept = activity.mp!!.currentPosition
        idle(3000)
        activity.ResetPauseResumeButton.performClick()
        // As with a manual pause, resuming after the timer continues from the kept position.
        assertEquals(kept, activity.mp!!.currentPosition)
    }

    @Test
    fun timerLongFormatBackInPickerReplaceAndZeroCancel() {
        val activity = open().get()
        // One hour, zero minutes and five seconds show with an hour field, as 01:00:05.
        setTimer(activity, 1, 0, 5)
        assertEquals("01:00:05", activity.Timer_Button.text.toString())
        assertEquals(15.5f, activity.Timer_Button.textSize)

        // Back returns no values, so the running one-hour timer and its text stay.
        setTimer(activity, 0, 0, 9, leaveWithBack = true)
        assertEquals("01:00:05", activity.Timer_Button.text.toString())

        setTimer(activity, 0, 0, 2)
        assertEquals("00:02", activity.Timer_Button.text.toString())
        // Trace: all zeros cancel the 2 s timer and clear the text. Three idle seconds later
        // playback still runs, where the 2 s timer would have paused it.
        setTimer(activity, 0, 0, 0)
        assertEquals("", activity.Timer_Button.text.toString())
        idle(3000)
        assertTrue(activity.mp!!.isPlaying)
    }

    @Test
    fun backTwiceWithin2sOpensRatingPromptWhileKeyRateUnset() {
        val activity = open().get()
        // The first Back pauses the sound and shows the exit toast instead of leaving.
        activity.onBackPressed()
        assertFalse(activity.mp!!.isPlaying)
        assertEquals(activity.getString(R.string.Exit_Text), ShadowToast.getTextOfLatestToast())
        idle(1000)
        // A second Back one second later, inside the 2 s window, opens the rating prompt because
        // keyRate is unset, and the screen stays open.
        activity.onBackPressed()
        assertEquals(RateThisApp::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backAfter2sCountsAsFirstAndKeyRateLeadsHome() {
        val activity = open().get()
        // commit writes at once, so the flag is stored before Back is pressed.
        activity.getSharedPreferences("your_prefs", Activity.MODE_PRIVATE).edit().putBoolean("keyRate", true).commit()
        activity.onBackPressed()
        // 2500 ms is past the 2 s window, so the next Back counts as a first press again. Nothing
        // is started and playback stays paused.
        idle(2500)
        activity.onBackPressed()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.mp!!.isPlaying)

        // A fresh screen reads the same stored keyRate. Two quick presses now go home and close
        // the screen instead of opening the prompt.
        val again = open().get()
        again.onBackPressed()
        again.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }
}

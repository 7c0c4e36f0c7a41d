/*
 * Runs a looping background-sound screen with six paired backgrounds and tracks, a volume bar, a
 * pause/resume button, a sleep timer and banner and interstitial ads. onCreate sets up the views
 * and starts the first track. The Next and Back buttons then move indexNumber and rebuild the
 * MediaPlayer through changeImageAndSound. The time-picker result flows through onActivityResult
 * into a CountDownTimer, which updates the timer button each second and pauses playback when it
 * ends. Shared state is the current player mp, the saved position length and the one active Timer,
 * all released or cancelled in onDestroy.
 */
package com.zaldatix.studysounds

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import kotlinx.android.synthetic.main.activity_study_sounds.*

import java.util.concurrent.TimeUnit

class StudySounds : AppCompatActivity() {

    /**
     * images and sounds are paired by position, so indexNumber picks both; the wrap bounds 6 and 5
     * in the navigation methods assume six entries.
     */
    private val images = intArrayOf(R.drawable.image1, R.drawable.image2, R.drawable.image3, R.drawable.image4, R.drawable.image5, R.drawable.image6)
    private val sounds = intArrayOf(R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5, R.raw.sound6)
    private var indexNumber: Int = 0
    private var onBackPressedCount: Int = 0
    /**
     * Holds the single running sleep timer, which is cancelled before a new one is started.
     */
    private var Timer: CountDownTimer? = null
    /**
     * Playback position in milliseconds, saved when pausing so resume and the timer's finish can
     * continue from the same point.
     */
    private var length: Int = 0

    /**
     * Matched in onActivityResult to recognise the TimePicker result.
     */
    private val requestCodeTimePicker: Int = 4

    private var isReviewRemoved: Boolean = false

    private var lInterstitial: InterstitialAd? = null

    private var mSettingsContentObserver: SettingsContentObserver? = null

    /** MediaPlayer declaration **/
    var mp: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?){
        // setContentView must run before any of the following calls touch the synthetic view
        // properties or findViewById.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_sounds)
        changeStatusBarColor()
        showBannerAdBottom()
        initializeInterstitialAd()
        getBooleanAndSetToReviewActivityRemoved()
        volumeSeekBar()
        adjustVolumeSeekBar()
        beginningSoundBackground()
        soundButtons()
        selectTimers()
    }

    private fun initializeInterstitialAd(){
        lInterstitial = InterstitialAd(this)
        lInterstitial!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        val adRequestInterstitiall = AdRequest.Builder().build()
        lInterstitial!!.loadAd(adRequestInterstitiall)
    }

    private fun showBannerAdBottom(){
        MobileAds.initialize(applicationContext, "ca-app-pub-0000000000000000~0000000000")
        val adb = findViewById<AdView>(R.id.BannerAd_two)
        val ar = AdRequest.Builder().build()
        adb.loadAd(ar)
    }

    private fun changeStatusBarColor(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val windows = window
            windows.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            windows.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            windows.statusBarColor = ContextCompat.getColor(this, R.color.StudySound_Activity_Color)
        }
    }

    private fun volumeSeekBar(){

        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val currentVolume: Int = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume: Int = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // The bar's range is 0 to the music stream maximum, so progress maps one-to-one onto
        // volume steps.
        seekBar.max = maxVolume
        seekBar.progress = currentVolume

        // The observer receives the seek bar and is registered on all system settings URIs,
        // including descendants; it is unregistered in onDestroy.
        mSettingsContentObserver = SettingsContentObserver(seekBar, this, Handler())

        applicationContext.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            mSettingsContentObserver!!
        )

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser is not checked, so programmatic progress changes also write the stream
                // volume; flags 0 shows no system volume UI.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }

    // Wider side margins for the volume bar on tall screens
    private fun adjustVolumeSeekBar() {

        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        val seekBar: SeekBar = findViewById(R.id.seekBar)
        val layoutParams = seekBar.layoutParams

        val seekBarSize = layoutParams as ViewGroup.MarginLayoutParams
        // size.y is the display height in pixels, and the 290-pixel margins apply only above 1920.
        if(size.y > 1920){
            seekBarSize.rightMargin = 290
            seekBarSize.leftMargin = 290
        }
    }

    private fun getBooleanAndSetToReviewActivityRemoved(){
        // Puts the preferences object on RateThisApp.data; the flag read from "keyRate" defaults
        // to false and decides the second back press in onBackPressed.
        RateThisApp.data = getSharedPreferences("your_prefs", Activity.MODE_PRIVATE)
        isReviewRemoved = RateThisApp.data!!.getBoolean("keyRate", false)
    }

    private fun beginningSoundBackground(){
        try{
            Study_Sounds_Background.setBackgroundResource(R.drawable.image1)
            // MediaPlayer.create returns null when it cannot prepare the resource, so playback is
            // skipped rather than failing.
            mp = MediaPlayer.create(this, R.raw.sound1)
            if(mp != null){
                mp!!.start()
                mp!!.isLooping = true
            }
        }catch (e: Exception){
        }
    }

    private fun soundButtons(){

        Next_Button.setOnClickListener {
            nextSoundPlay()
        }

        Back_Button.setOnClickListener {
            previewsSoundPlay()
        }

        ResetPauseResumeButton.setOnClickListener{
            pauseAndResumeSound()
        }
    }

    private fun nextSoundPlay(){

        // Wraps forward, e.g. index 5 becomes 6 and then resets to 0.
        indexNumber++

        if(indexNumber == 6){
            indexNumber = 0
        }

        if(mp != null){
            // The old player is freed before changeImageAndSound assigns a new one to mp, so only
            // one track sounds at a time.
            mp!!.reset()
            mp!!.release()
        }
        changeImageAndSound()
    }

    private fun previewsSoundPlay(){
        // Wraps backward, e.g. index 0 becomes -1 and then resets to 5.
        indexNumber--

        if(indexNumber == -1){
            indexNumber = 5
        }

        if(mp != null){
            mp!!.reset()
            mp!!.release()
        }

        changeImageAndSound()
    }

    private fun pauseAndResumeSound(){
        try{
            // If mp is null, the !! throws inside the try and the press does nothing.
            if(!mp!!.isPlaying){
                ResetPauseResumeButton.setBackgroundResource(R.drawable.pause_button_anim)
                // Resumes from the position saved in length by a pause or by the timer's onFinish.
                mp!!.seekTo(length)
                mp!!.start()
                mp!!.isLooping = true
            }else{
                ResetPauseResumeButton.setBackgroundResource(R.drawable.resume_anim)
                mp!!.pause()
                length = mp!!.currentPosition
            }
        }catch (e: Exception){
        }
    }

    private fun changeImageAndSound(){
        try{
            // Builds a new player for the selected index; the previous one was already released by
            // the caller.
            mp = MediaPlayer.create(this, sounds[indexNumber])
            Study_Sounds_Background.setBackgroundResource(images[indexNumber])
            // Only index 3 gets the darker timer text colour; every other background uses white.
            if(indexNumber == 3){
                Timer_Button.setTextColor(Color.parseColor("#702d2d"))
            }else{
                Timer_Button.setTextColor(Color.parseColor("#FFFFFF"))
            }
            if(mp != null){
                // A freshly created player is not yet playing, so the button shows the pause
                // drawable before start.
                if(!mp!!.isPlaying){
                    ResetPauseResumeButton.setBackgroundResource(R.drawable.pause_button_anim)
                }
                mp!!.start()
                mp!!.isLooping = true
            }
        }catch (e: Exception){
        }
    }

    private fun selectTimers(){

        Timer_Button.setOnClickListener {

            val intent = Intent(this, TimePicker::class.java)
            startActivityForResult(intent, requestCodeTimePicker)

            overridePendingTransition(R.anim.bottom_to_top1, R.anim.bottom_to_top2)
        }
    }

    private fun convertTimeToMillisecondsForCDT(hh: Int, mm: Int, ss: Int) {
        // Example: 1 h, 2 min, 3 s gives 3600000 + 120000 + 3000 = 3723000 ms.
        var ms: Long = hh * 3600000L
        ms += mm * 60000
        ms += ss * 1000

        // A positive total replaces any running timer; a zero total, such as all three extras
        // missing, only cancels it and clears the button.
        if (ms > 0L) {
            if (Timer != null) Timer!!.cancel()
            countDown(ms)
        } else {
            if (Timer != null) Timer!!.cancel()
            removeTimerTextOnCancel()
        }
    }

    private fun countDown(time: Long) {
        // Ticks once per second, passing the remaining milliseconds to the button display.
        Timer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUnitFinished: Long) {
                countDownInTextView(millisUnitFinished)
            }
            override fun onFinish() {
                removeTimerTextOnCancel()
                try{
                    ResetPauseResumeButton.setBackgroundResource(R.drawable.resume_anim)
                    // Pauses and stores the position so the resume button continues from there; a
                    // null player is ignored by the catch.
                    if(mp!!.isPlaying){
                        mp!!.pause()
                    }
                    length = mp!!.currentPosition
                }catch (e: Exception){
                }
            }
        }.start()
    }

    private fun countDownInTextView(ms: Long) {
        try{
            Timer_Button.setBackgroundResource(R.drawable.timer_reminder_btn_anim)
            Timer_Button.gravity = Gravity.CENTER
            Timer_Button.setTypeface(null, Typeface.BOLD)

            val hh = TimeUnit.MILLISECONDS.toHours(ms)
            // Example: 3723000 ms gives hh 1, mm 62 % 60 = 2, ss 3723 % 60 = 3, shown as
            // "01:02:03".
            val mm = TimeUnit.MILLISECONDS.toMinutes(ms) % TimeUnit.HOURS.toMinutes(1)
            val ss = TimeUnit.MILLISECONDS.toSeconds(ms) % TimeUnit.MINUTES.toSeconds(1)

            // Under an hour, only minutes and seconds are shown in a larger size, e.g. 125000 ms
            // shows "02:05".
            if(hh == 0L) {
                Timer_Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
                Timer_Button.text = String.format("%02d:%02d", mm, ss)
            } else {
                Timer_Button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.5F)
                Timer_Button.text = String.format("%02d:%02d:%02d", hh, mm, ss)
            }
        }catch (e: Exception){
        }
    }

    private fun removeTimerTextOnCancel() {
        try{
            // Returns the timer button to its idle look, undoing the styling that
            // countDownInTextView applies.
            Timer_Button.setBackgroundResource(R.drawable.reminder_button_anim)
            Timer_Button.setTypeface(null, Typeface.NORMAL)
            Timer_Button.gravity = Gravity.NO_GRAVITY
            Timer_Button.text = ""
        }catch (e: Exception){
        }
    }

    // First press pauses and warns; a second press within two seconds leaves
    override fun onBackPressed(){

        // Second press: with the review flag set, it opens MainActivity, shows the interstitial if
        // loaded and finishes; otherwise it opens RateThisApp without finishing this screen.
        if(onBackPressedCount >= 1) {
            if(isReviewRemoved){
                startActivity(Intent(this, MainActivity::class.java))
                if(lInterstitial!!.isLoaded){
                    lInterstitial!!.show()
                }
                finish()
                overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
            }else{
                startActivity(Intent(this, RateThisApp::class.java))
            }
        } else {

            // The first press pauses a playing track through the same toggle, so the saved
            // position is kept.
            if(mp != null){
                if(mp!!.isPlaying){
                    pauseAndResumeSound()
                }
            }

            Toast.makeText(this, R.string.Exit_Text, Toast.LENGTH_SHORT).show()
            onBackPressedCount++
        }

        // Every press schedules this reset, so onBackPressedCount returns to 0 two seconds after
        // any press.
        Handler().postDelayed({
            onBackPressedCount = 0
        }, 2000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == requestCodeTimePicker && resultCode == Activity.RESULT_OK && data != null){
            // Missing extras default to 0, so an empty result cancels the timer.
            val ht = data.getIntExtra("HourTime", 0)
            val  mt = data.getIntExtra("MinuteTime", 0)
            val st = data.getIntExtra("SecondTime", 0)
            convertTimeToMillisecondsForCDT(ht, mt, st)
        }
    }

    override fun onDestroy(){
        super.onDestroy()
        // Pairs with the registration in volumeSeekBar.
        applicationContext.contentResolver.unregisterContentObserver(mSettingsContentObserver!!)
        // Stops the sleep timer and frees the player, so neither outlives this screen.
        if (Timer != null) Timer!!.cancel()
        if(mp != null){
            mp!!.release()
        }
    }
}

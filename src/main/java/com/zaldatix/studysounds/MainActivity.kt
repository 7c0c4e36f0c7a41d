/*
 * Shows the home screen with a banner ad, a recoloured status bar and two buttons. Play opens the
 * StudySounds screen, and More opens a search address through an ACTION_VIEW intent. Both click
 * handlers do the same four steps in order: animate the pressed button, start the target, finish
 * this activity, then replace the default transition with two alpha animations.
 */
package com.zaldatix.studysounds

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {
    /**
     * Handed to ACTION_VIEW by the More button, so whichever installed app handles this address
     * shows it.
     */
    var moreApps: Uri = Uri.parse("https://play.google.com/store/search?q=pub%3AExample%20Developer&c=apps")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        /** show ad **/
        showBannerAd()

        /** change status bar color **/
        changeStatusBarColor()

        /** animation **/
        val animation = AnimationUtils.loadAnimation(this, R.anim.buttons_animation)

        // The animation is loaded once in onCreate and shared by both buttons.
        findViewById<Button>(R.id.PlayButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<Button>(R.id.PlayButton).startAnimation(animation)
                val openActivity = Intent(this@MainActivity, StudySounds::class.java)
                startActivity(openActivity)
                // Finishing the home screen takes it off the back stack, so Back from StudySounds
                // does not come back here.
                finish()
                // This is called after startActivity and finish, so the two alpha animations
                // replace the default transition between the screens.
                overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
            }
        })

        findViewById<Button>(R.id.MoreButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<Button>(R.id.MoreButton).startAnimation(animation)
                val moreActivity = Intent(Intent.ACTION_VIEW, moreApps)
                startActivity(moreActivity)
                finish()
                overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
            }
        })
    }

    /** function to show banner ad **/
    private fun showBannerAd() {
        /* AdMob */
        MobileAds.initialize(applicationContext, "YOUR_ADMOB_APP_ID")
        // The ad view must exist in activity_main, because findViewById is cast straight to
        // AdView.
        val adb: AdView = findViewById(R.id.BannerAd_one)
        val ar: AdRequest = AdRequest.Builder().build()
        adb.loadAd(ar)
    }

    /** function to change status bar color **/
    private fun changeStatusBarColor() {
        // statusBarColor exists only from Lollipop, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val windows: Window = this.window
            // The colour is drawn only when the window paints system bar backgrounds and the
            // status bar is not translucent, so both flags are set here.
            windows.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            windows.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            windows.statusBarColor = ContextCompat.getColor(this, R.color.Home_Activity_Color)
        }
    }
}

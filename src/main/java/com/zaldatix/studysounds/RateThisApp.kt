/*
 * Shows a rating prompt with later, no-thanks and rate-now buttons. No-thanks and rate-now store
 * keyRate as true in private preferences, and later writes nothing. Every button, and also Back,
 * ends in finishAllActivity, which clears the screens and starts MainActivity again. The
 * preferences handle is held in the companion object, so all instances share it.
 */
package com.zaldatix.studysounds

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button

class RateThisApp : AppCompatActivity() {
    private var RateURL: Uri = Uri.parse("https://play.google.com/store/apps/details?id=com.zaldatix.studysounds")
    var editor: SharedPreferences.Editor? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_this_app)
        // This is reassigned on each onCreate, and the editor below depends on it being non-null.
        data = getSharedPreferences("your_prefs", Activity.MODE_PRIVATE)
        // One editor serves both handlers. apply() writes in the background, so the screen closes
        // without waiting for the write.
        editor = data!!.edit()
        findViewById<Button>(R.id.later).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finishAllActivity()
            }
        })
        findViewById<Button>(R.id.nothank).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                editor!!.putBoolean("keyRate", true)
                editor!!.apply()
                finishAllActivity()
            }
        })
        findViewById<Button>(R.id.ratenow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                editor!!.putBoolean("keyRate", true)
                editor!!.apply()
                finishAllActivity()
                // The task is cleared and MainActivity started first, so the rating page opens on
                // top of a fresh home screen.
                startActivity(Intent(Intent.ACTION_VIEW, RateURL))
                overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
            }
        })
    }

    private fun finishAllActivity() {
        // finishAffinity exists only from Jelly Bean. Older devices instead use the CLEAR_TOP with
        // NEW_TASK intent and finish().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity()
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
        } else {
            val intent = Intent(this, MainActivity::class.java)
            // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
        }
    }

    override fun onBackPressed() {
        // super already finishes this screen, and finishAllActivity then still starts
        // MainActivity, so Back leads home.
        super.onBackPressed()
        finishAllActivity()
    }

    companion object {
        /**
         * This is null until a RateThisApp instance has run onCreate.
         */
        var data: SharedPreferences? = null
    }
}

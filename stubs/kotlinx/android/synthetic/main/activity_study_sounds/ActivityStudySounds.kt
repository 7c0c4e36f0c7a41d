/*
 * Stand-in for Kotlin Android Extensions' synthetic views of layout activity_study_sounds, which
 * StudySounds imports. The served compiler plugin refuses synthetics from Kotlin 1.8 on, and the older
 * one does not load in kotlin-maven-plugin, so each view StudySounds uses is looked up here by its id.
 */
package kotlinx.android.synthetic.main.activity_study_sounds

import android.app.Activity
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.zaldatix.studysounds.R

val Activity.Study_Sounds_Background: RelativeLayout get() = findViewById(R.id.Study_Sounds_Background)
val Activity.Next_Button: Button get() = findViewById(R.id.Next_Button)
val Activity.Back_Button: Button get() = findViewById(R.id.Back_Button)
val Activity.ResetPauseResumeButton: Button get() = findViewById(R.id.ResetPauseResumeButton)
val Activity.Timer_Button: Button get() = findViewById(R.id.Timer_Button)
val Activity.seekBar: SeekBar get() = findViewById(R.id.seekBar)

/*
 * Lets the user pick a sleep-timer length on three number wheels and hands it back to the activity
 * that started this screen. onCreate sets up each wheel through numberPicker, which fixes its
 * range. The Set Timer button then packs the wheels' current values into a result Intent and
 * closes the screen.
 */
package com.zaldatix.studysounds

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.NumberPicker

class TimePicker : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_picker)

        /** hours 0-23, minutes and seconds 0-59 **/
        val hourPicker = numberPicker(R.id.HourPicker, 23)
        val minutePicker = numberPicker(R.id.MinutePicker, 59)
        val secondPicker = numberPicker(R.id.SecondPicker, 59)

        // StudySounds reads the three values under these names from a RESULT_OK result. Back leaves
        // without a result, so a running timer stays.
        findViewById<Button>(R.id.SetTimerButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val result = Intent()
                result.putExtra("HourTime", hourPicker.value)
                result.putExtra("MinuteTime", minutePicker.value)
                result.putExtra("SecondTime", secondPicker.value)
                setResult(Activity.RESULT_OK, result)
                // finish comes after setResult, so the values are already set as this screen's
                // result when it closes.
                finish()
            }
        })
    }

    /**
     * Finds the wheel by id and limits it to 0..max. With max 59, a wheel offers sixty values.
     */
    private fun numberPicker(id: Int, max: Int): NumberPicker {
        val picker: NumberPicker = findViewById(id)
        picker.minValue = 0
        picker.maxValue = max
        return picker
    }
}

package com.zaldatix.studysounds

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.widget.SeekBar

/**
 * Moves the volume bar to the music stream's volume whenever a setting changes, so a volume change
 * made outside the app (the volume keys) shows on the bar.
 */
class SettingsContentObserver(private val seekBar: SeekBar, context: Context, handler: Handler) : ContentObserver(handler) {

    private val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        seekBar.progress = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
    }
}

package com.at.components

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.ui.listeners.BaseActivity
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.player.PlayerService

/** The sleep timer: picks a number of minutes after which playback pauses; 0 turns the timer off. */
class CircularTimePicker : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val label = TextView(this)
        val minutes = SeekBar(this).apply { id = R.id.stp_minutes; max = MAX_MINUTES; progress = 30 }
        label.text = getString(R.string.sleep_timer_minutes, minutes.progress)
        minutes.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                label.text = getString(R.string.sleep_timer_minutes, progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) = Unit
            override fun onStopTrackingTouch(bar: SeekBar) = Unit
        })
        val set = Button(this).apply {
            id = R.id.stp_set
            setText(R.string.ok)
            setOnClickListener {
                schedule(minutes.progress)
                ToastUtils.show(this@CircularTimePicker, getString(if (minutes.progress > 0) R.string.sleep_timer_set else R.string.sleep_timer_off, minutes.progress))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.sleep_timer); textSize = 20f })
            addView(label); addView(minutes); addView(set)
        })
    }

    companion object {
        private const val MAX_MINUTES = 120
        private val pause = Runnable { PlayerService.instance?.pause(false) }

        /** Pauses playback in [minutes] minutes, in place of a timer set before; 0 only cancels that one. */
        fun schedule(minutes: Int) {
            BaseApplication.mainHandler.removeCallbacks(pause)
            if (minutes > 0) BaseApplication.mainHandler.postDelayed(pause, minutes * 60_000L)
        }
    }
}

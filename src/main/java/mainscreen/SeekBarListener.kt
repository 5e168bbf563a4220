package mainscreen

import android.text.format.DateUtils
import android.widget.SeekBar
import com.at.MainActivity
import com.at.player.PlayerService

/** The player's progress bar, in seconds: dragging shows the time, letting go seeks there. */
class SeekBarListener(private val activity: MainActivity, kind: Int) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) activity.positionText?.text = DateUtils.formatElapsedTime(progress.toLong())
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        PlayerService.instance?.seekTo(seekBar.progress * 1000L)
    }
}

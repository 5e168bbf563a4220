package com.at.components.cutter

import android.app.Activity
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.playback.tasks.ErrorReporter
import app.ui.listeners.BaseActivity
import app.ui.listeners.ToastUtils
import atradio.app.R
import cutter.MediaInfo
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Cuts a part out of the media file in the extra "MediaClassObject" (a ringtone, say): the start
 * and the end are picked with two bars, and Save writes that part's audio next to the file as
 * "<name>_cut.m4a", handed back as the result's "path".
 */
class MediaEditActivity : BaseActivity() {
    private var durationMs = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = (intent.getSerializableExtra("MediaClassObject") as MediaInfo?)?.path ?: ""
        durationMs = try {
            MediaMetadataRetriever().run { setDataSource(path); extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L }
        } catch (e: RuntimeException) {
            ErrorReporter.reportError(e, false)
            0L
        }
        val label = TextView(this)
        val start = SeekBar(this).apply { id = R.id.me_start; max = 1000 }
        val end = SeekBar(this).apply { id = R.id.me_end; max = 1000; progress = 1000 }
        fun showRange() { label.text = getString(R.string.cut_range, File(path).name, time(start.progress), time(end.progress)) }
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (start.progress > end.progress) (if (bar === start) end else start).progress = progress
                showRange()
            }

            override fun onStartTrackingTouch(bar: SeekBar) = Unit
            override fun onStopTrackingTouch(bar: SeekBar) = Unit
        }
        start.setOnSeekBarChangeListener(listener)
        end.setOnSeekBarChangeListener(listener)
        showRange()
        val save = Button(this).apply {
            id = R.id.me_save
            setText(R.string.save)
            setOnClickListener { save(path, time(start.progress), time(end.progress)) }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(label); addView(start); addView(end); addView(save)
        })
    }

    /** The time in ms at [progress] thousandths of the file. */
    private fun time(progress: Int) = durationMs * progress / 1000

    private fun save(path: String, fromMs: Long, toMs: Long) {
        val out = File(File(path).parentFile, File(path).nameWithoutExtension + "_cut.m4a")
        lifecycleScope.launch {
            val cut = withContext(Dispatchers.IO) {
                try {
                    cut(path, out, fromMs * 1000, toMs * 1000)
                    true
                } catch (e: Exception) {
                    ErrorReporter.reportError(e, false)
                    out.delete()
                    false
                }
            }
            if (!cut) return@launch ToastUtils.show(this@MediaEditActivity, R.string.error)
            setResult(Activity.RESULT_OK, Intent().putExtra("path", out.path))
            finish()
        }
    }

    /** Copies the first audio track's samples from [fromUs] to [toUs] into [out]. */
    private fun cut(path: String, out: File, fromUs: Long, toUs: Long) {
        val extractor = MediaExtractor()
        extractor.setDataSource(path)
        val track = (0 until extractor.trackCount).first {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
        }
        extractor.selectTrack(track)
        extractor.seekTo(fromUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        val muxer = MediaMuxer(out.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val outTrack = muxer.addTrack(extractor.getTrackFormat(track))
        muxer.start()
        val buffer = ByteBuffer.allocate(1 shl 20)
        val info = MediaCodec.BufferInfo()
        while (true) {
            info.size = extractor.readSampleData(buffer, 0)
            if (info.size < 0 || extractor.sampleTime > toUs) break
            info.presentationTimeUs = (extractor.sampleTime - fromUs).coerceAtLeast(0)
            info.flags = extractor.sampleFlags
            muxer.writeSampleData(outTrack, buffer, info)
            extractor.advance()
        }
        muxer.stop()
        muxer.release()
        extractor.release()
    }
}

/*
 * Records audio from the microphone into an .mp3 file under the app's audio path, with one button
 * to start and stop. isRecording is the shared state: toggleRecording flips it, doOnBackPressed
 * refuses to leave while it is true, and onDestroy stops the recorder if it is still set. Each
 * press goes through a permission request, and only a granted result reaches toggleRecording.
 * After stopping, the saved file is checked half a second later and, if it exists, registered with
 * MediaStoreSync and reported. The wave view follows the activity's pause, resume and destroy.
 */
package com.torvotec.voice.helper.activity

import android.Manifest
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.torvotec.voice.helper.App
import com.torvotec.voice.helper.R
import com.torvotec.voice.helper.ad.AdConfig
import com.torvotec.voice.helper.util.AudioRecorder
import com.torvotec.voice.helper.util.FileUtils
import com.torvotec.voice.helper.util.MediaStoreSync
import com.torvotec.voice.helper.util.PermissionUtils
import kotlinx.android.synthetic.main.activity_record.*

class RecordActivity : AdConfig() {

    private lateinit var mRecordUtils: AudioRecorder
    private var isRecording = false

    override fun getLayoutId() = R.layout.activity_record

    override fun initView() {
        // Swipe-back is switched off when the content root is a SwipeBackLayout; the cast repeats
        // the lookup the check just made.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }
        topBarLayout.setTitle("录音")
        topBarLayout.addLeftBackImageButton().setOnClickListener { doOnBackPressed() }
        mRecordUtils = AudioRecorder()
        ibRecord.setOnClickListener {
            // A press reaches toggleRecording only through onGranted, after both listed
            // permissions have been asked for.
            PermissionUtils.requestPermissions(this, object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    toggleRecording()
                }
            },
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        }
        showBannerOrFullScreen(flBanner)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A recording still running is stopped so the microphone is let go and the file finished.
        if (isRecording) mRecordUtils.stop()
        waveView.release()
    }

    override fun onPause() {
        super.onPause()
        waveView.onPause()
    }

    override fun onResume() {
        super.onResume()
        waveView.onResume()
    }

    override fun doOnBackPressed() {
        // While isRecording is true the screen stays open and only an info tip is shown.
        if (isRecording) {
            showInfoTip(topBarLayout, "当前正在录音，请先停止录音")
        } else {
            super.doOnBackPressed()
        }
    }

    private fun toggleRecording() {
        if (isRecording) {
            // Stop recording
            isRecording = false
            val recordedFile = mRecordUtils.stop()
            // The file is checked 500 ms after stop; a null or missing file gives the failure tip,
            // and an existing one is first scanned into the media store.
            topBarLayout.postDelayed(Runnable {
                if (recordedFile != null && recordedFile.exists()) {
                    MediaStoreSync.scan(context, recordedFile.absolutePath)
                    showSuccessTip(topBarLayout, "录音已保存，可在我的作品查看")
                } else {
                    showFailTip(topBarLayout, "录音保存失败")
                }
            }, 500)
            waveView.stopAnim()
            chronometer.stop()
            ibRecord.setImageResource(R.mipmap.ic_record_start)
            tv_record.text = "点击开始录音"
        } else {
            // Start recording
            isRecording = true
            // The path is the app's audio directory, a generated name and ".mp3", as in
            // "<audioPath>/<name>.mp3"; the File from createFile is handed to the recorder.
            val audioPath =
                App.getContext().getAudioPath() + "/" + FileUtils.generateFileName() + ".mp3"
            val audioFile = FileUtils.createFile(audioPath)
            mRecordUtils.start(audioFile)
            waveView.startAnim()
            // Setting the base to now makes the chronometer count from zero for each new
            // recording.
            chronometer.setBase(SystemClock.elapsedRealtime())
            chronometer.start()
            ibRecord.setImageResource(R.mipmap.ic_record_pause)
            tv_record.text = "点击停止并保存录音"
        }
    }
}

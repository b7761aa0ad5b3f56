/*
 * Lets the user mark a span of an audio file by dragging two handles along an audio strip, then
 * cuts that span into a new MP3 with RxFFmpeg. A MediaModel arrives through the "Model" extra set
 * by start. initView fills the views and calls initCropHandles. Their touch listeners turn handle
 * positions into startMs and endMs, which saveCrop later turns into FFmpeg arguments.
 * ConvertSubscriber reports back through onResult, which closes the screen on success. Dragging
 * relies on leftX and rightX, which are only captured after the handles have been laid out.
 */
package com.torvotec.voice.helper.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import com.doris.media.picker.model.MediaModel
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.torvotec.voice.helper.App
import com.torvotec.voice.helper.R
import com.torvotec.voice.helper.base.BaseRxActivity
import com.torvotec.voice.helper.util.FileUtils
import com.torvotec.voice.helper.util.ffmpeg.ConvertSubscriber
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import kotlinx.android.synthetic.main.activity_crop.*
import lib.media.common.util.time.DurationUtil
import org.jetbrains.anko.startActivity

class CropActivity : BaseRxActivity() {
    private lateinit var mModel: MediaModel

    /**
     * Resting x positions of the two handles, captured after layout. They bound every drag, and
     * rightX is also the scale for turning pixels into milliseconds.
     */
    private var leftX = 0f
    private var rightX = 0f

    /**
     * The selection bounds. They cover the whole file until a handle moves, because endMs is set
     * to the duration in initView.
     */
    private var startMs = 0L// ms
    private var endMs = 0L// ms

    override fun getLayoutId() = R.layout.activity_crop

    override fun initView() {
        // Without the extra the activity finishes and returns before any view is touched.
        mModel = intent.getParcelableExtra<MediaModel>("Model") ?: run { finish().let { return } }
        // turn off swipe-back on this screen
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout)
                .setEnableSwipeBack(false)
        }
        topBar.apply {
            setTitle("裁剪")
            addLeftBackImageButton().setOnClickListener { finish() }
            addRightTextButton("保存", R.id.top_bar_right_image).setOnClickListener { saveCrop() }
        }
        tv_audio_name.text = mModel.name
        endMs = mModel.duration
        tv_end_time.text = DurationUtil.formatDuration(endMs)

        initCropHandles()

        showBannerOrFullScreen(adContainer)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initCropHandles() {
        // Deferred with post because the handle widths are zero until the first layout pass.
        iv_crop_left.post {
            val w = iv_crop_left.width
            // Half a handle width is used as the margin, so the strip and its background start and
            // end under the handle centres.
            val xx = w / 2
            (iv_crop_audio.layoutParams as RelativeLayout.LayoutParams).run {
                marginStart = xx
                marginEnd = xx
                iv_crop_audio.layoutParams = this
            }
            (v_crop_audio_bg.layoutParams as RelativeLayout.LayoutParams).run {
                val hh = iv_crop_audio.height
                height = hh
                marginStart = xx
                marginEnd = xx
                v_crop_audio_bg.layoutParams = this
            }
            (v_crop_audio_check_bg.layoutParams as RelativeLayout.LayoutParams).run {
                val hh = iv_crop_audio.height
                height = hh
                marginStart = -xx
                marginEnd = xx
                v_crop_audio_check_bg.layoutParams = this
            }
            leftX = iv_crop_left.x
            rightX = iv_crop_right.x
        }
        // Touch x at ACTION_DOWN. Each move takes its offset from this value, and that offset is
        // added to the handle's x.
        var ldx = 0f
        iv_crop_left.setOnTouchListener { _, event ->
            val x = event.x
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    ldx = event.x
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = x - ldx
                    // The left handle never goes past its resting x, and it stays at least one
                    // handle width left of the right handle.
                    when {
                        iv_crop_left.x + dx < leftX -> iv_crop_left.x = leftX
                        iv_crop_left.x + dx > iv_crop_right.x - iv_crop_left.width -> iv_crop_left.x =
                            iv_crop_right.x - iv_crop_left.width
                        else -> iv_crop_left.x += dx
                    }
                    // The highlight starts at the left handle's centre, and its width spans from
                    // the left handle to the right handle.
                    v_crop_audio_check_bg.x = iv_crop_left.x + iv_crop_left.width / 2

                    (v_crop_audio_check_bg.layoutParams as RelativeLayout.LayoutParams).run {
                        width = (iv_crop_right.x - iv_crop_left.x).toInt()
                        v_crop_audio_check_bg.layoutParams = this
                    }
                    // Proportional to rightX: with rightX 800, handle x 200 and a 60000 ms file,
                    // startMs is 200 / 800 * 60000 = 15000.
                    startMs =
                        if (iv_crop_left.x == 0f) 0 else (iv_crop_left.x / rightX * mModel.duration).toLong()
                    tv_start_time.text = DurationUtil.formatDuration(startMs)
                }
            }
            true
        }

        var rdx = 0f
        iv_crop_right.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    rdx = event.x
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.x - rdx
                    // Mirror of the left clamp: the right handle never goes beyond rightX or
                    // closer than one handle width to the left handle.
                    when {
                        iv_crop_right.x + dx > rightX -> iv_crop_right.x = rightX
                        iv_crop_right.x + dx < iv_crop_left.x + iv_crop_left.width -> iv_crop_right.x =
                            iv_crop_left.x + iv_crop_left.width
                        else -> iv_crop_right.x += dx
                    }

                    (v_crop_audio_check_bg.layoutParams as RelativeLayout.LayoutParams).run {
                        width = (iv_crop_right.x - iv_crop_left.x).toInt()
                        v_crop_audio_check_bg.layoutParams = this
                    }
                    // The gap to rightX is measured from the end: with rightX 800, handle x 600
                    // and 60000 ms, endMs is 60000 - 200 / 800 * 60000 = 45000.
                    endMs =
                        if (iv_crop_right.x == rightX) mModel.duration else (mModel.duration - ((rightX - iv_crop_right.x) / rightX * mModel.duration).toLong())
                    tv_end_time.text = DurationUtil.formatDuration(endMs)
                }
            }
            true
        }
    }

    private fun saveCrop() {
        // Saving is refused when the selection is still the whole file, or when it is shorter than
        // 2000 ms.
        if (startMs == 0L && endMs == mModel.duration) return showInfoTip(topBar, "未裁剪，无需保存")
        if (endMs - startMs < 2000L) return showInfoTip(topBar, "裁剪后时长至少2s")

        showLoading("正在保存")
        // Output goes to the app's audio directory, with a crop_ prefix and a generated name.
        val fName = with(App.getContext()) {
            audioPath + "/crop_" + FileUtils.generateFileName() + ".mp3"
        }
        // The subscriber is kept in the activity's disposable field and forwards progress and
        // results to onResult.
        disposable = ConvertSubscriber(this, fName)
        RxFFmpegCommandList().run {
            append("-i")
            append(mModel.path)

            // -ss seeks to the start and -t limits the output length, both given in seconds.
            append("-ss")
            // Seconds keep their milliseconds: a start of 15999 ms becomes "15.999".
            append((startMs / 1000.0).toString())

            append("-t")
            // The length is passed the same way, so a 2500 ms selection becomes "-t 2.5".
            append(((endMs - startMs) / 1000.0).toString())
            append(fName)

            RxFFmpegInvoke.getInstance().runCommandRxJava(build()).subscribe(disposable!!)
        }
    }

    /**
     * Result 1 shows a toast and closes the screen. Result 3 shows info as a failure tip. Result 0
     * only prints info. Other codes are ignored.
     */
    override fun onResult(result: Int, info: String) {
        when (result) {
            1 -> {
                dismissDialog()
                Toast.makeText(this, "裁剪成功，可在我的作品查看", Toast.LENGTH_SHORT).show()
                finish()
            }
            3 -> {
                dismissDialog()
                showFailTip(topBar, info)
            }
            0 -> println("裁剪进度: $info")
        }
    }

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?, model: MediaModel) {
            context?.startActivity<CropActivity>("Model" to model)
        }
    }
}

// The views of layout activity_crop as properties of the activity showing it (what the retired
// kotlinx.android.synthetic plugin generated).
package kotlinx.android.synthetic.main.activity_crop

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.torvotec.voice.helper.R

/**
 * Each read calls findViewById again. Reading before setContentView, or on a layout without the
 * id, throws because the getter's type is non-null.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
/**
 * A view of a different class under this id fails the cast on read.
 */
val Activity.tv_audio_name: TextView get() = findViewById(R.id.tv_audio_name)
val Activity.tv_start_time: TextView get() = findViewById(R.id.tv_start_time)
val Activity.tv_end_time: TextView get() = findViewById(R.id.tv_end_time)
val Activity.iv_crop_audio: ImageView get() = findViewById(R.id.iv_crop_audio)
val Activity.iv_crop_left: ImageView get() = findViewById(R.id.iv_crop_left)
val Activity.iv_crop_right: ImageView get() = findViewById(R.id.iv_crop_right)
val Activity.v_crop_audio_bg: View get() = findViewById(R.id.v_crop_audio_bg)
val Activity.v_crop_audio_check_bg: View get() = findViewById(R.id.v_crop_audio_check_bg)
val Activity.adContainer: FrameLayout get() = findViewById(R.id.adContainer)

// The views of layout activity_record as properties of the activity showing it (what the retired
// kotlinx.android.synthetic plugin generated).
package kotlinx.android.synthetic.main.activity_record

import android.app.Activity
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.torvotec.voice.helper.R
import com.torvotec.voice.helper.view.WaveView

/**
 * activity_text's file defines the same names. The import decides which file's property is used.
 */
val Activity.topBarLayout: QMUITopBarLayout get() = findViewById(R.id.topBarLayout)
/**
 * A view of a different class under this id fails the cast on read.
 */
val Activity.waveView: WaveView get() = findViewById(R.id.waveView)
val Activity.chronometer: Chronometer get() = findViewById(R.id.chronometer)
val Activity.ibRecord: ImageButton get() = findViewById(R.id.ibRecord)
val Activity.tv_record: TextView get() = findViewById(R.id.tv_record)
val Activity.flBanner: FrameLayout get() = findViewById(R.id.flBanner)

// The views of layout activity_text as properties of the activity showing it (what the retired
// kotlinx.android.synthetic plugin generated).
package kotlinx.android.synthetic.main.activity_text

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.torvotec.voice.helper.R

/**
 * activity_record's file defines topBarLayout and flBanner too. Import only one of the two
 * packages per file.
 */
val Activity.topBarLayout: QMUITopBarLayout get() = findViewById(R.id.topBarLayout)
/**
 * A view of a different class under this id fails the cast on read.
 */
val Activity.ibPlay: Button get() = findViewById(R.id.ibPlay)
val Activity.ibCopy: Button get() = findViewById(R.id.ibCopy)
val Activity.ibShare: Button get() = findViewById(R.id.ibShare)
val Activity.et_text: EditText get() = findViewById(R.id.et_text)
val Activity.tv_text_length: TextView get() = findViewById(R.id.tv_text_length)
val Activity.flBanner: FrameLayout get() = findViewById(R.id.flBanner)

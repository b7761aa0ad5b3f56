/*
 * Plays a picked media file and turns its speech into editable text that can be copied or shared.
 * initView reads the MediaModel from the "Model" extra, prepares the MediaPlayer, wires the
 * buttons and starts recognition straight away. startRecognition chooses by file size: small files
 * are read into memory and sent as data, and larger ones go through OssUploader so that the
 * resulting URL is sent instead. The activity is itself the recognizer's listener, so
 * recognizeResult closes the loading dialog and either fills the editor or shows a failure. The
 * player is paused in onPause and released in onDestroy.
 */
package com.torvotec.voice.helper.activity

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.text.Editable
import android.text.TextWatcher
import com.doris.media.picker.model.MediaModel
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFileRecognizer
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFileRecognizerListener
import com.tencent.cloud.qcloudasrsdk.filerecognize.common.QCloudSourceType
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFileRecognitionParams
import com.torvotec.voice.helper.App
import com.torvotec.voice.helper.R
import com.torvotec.voice.helper.base.BaseRxActivity
import com.torvotec.voice.helper.util.ShareHelper
import com.torvotec.voice.helper.util.oss.OssUploader
import com.torvotec.voice.helper.util.oss.UploadCallback
import kotlinx.android.synthetic.main.activity_text.*
import org.jetbrains.anko.startActivity
import java.io.FileInputStream

class TextActivity : BaseRxActivity(), QCloudFileRecognizerListener {

    /**
     * One player serves the whole screen; it is prepared once in initView and released in
     * onDestroy.
     */
    private val player = MediaPlayer()
    private lateinit var mModel: MediaModel

    override fun getLayoutId() = R.layout.activity_text

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Without the "Model" extra the activity finishes and initView returns before any view,
        // player or recognition setup.
        mModel = intent.getParcelableExtra("Model") ?: run {
            finish()
            return
        }
        topBarLayout.setTitle("转文字")
        topBarLayout.addLeftBackImageButton().setOnClickListener { finish() }
        player.setDataSource(mModel.path)
        player.isLooping = false // 在正式开始播放前调用
        player.prepare()
        // The single play button pauses or starts depending on whether the player is currently
        // playing.
        ibPlay.setOnClickListener {
            if (player.isPlaying) {
                player.pause()
            } else player.start()
        }
        et_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // The counted length leaves out newlines and spaces, so "a b\nc" shows 3.
                val text = et_text.text.toString().replace("\n", "").replace(" ", "");
                tv_text_length.text = "${text.length}个字"
            }
        })
        ibCopy.setOnClickListener { copyOrShare(0) }
        ibShare.setOnClickListener { copyOrShare(1) }
        startRecognition()
        showBannerOrFullScreen(flBanner)
    }

    /**
     * Type 0 copies to the clipboard and any other value shares; empty text gives only an info tip
     * in both cases.
     */
    private fun copyOrShare(type: Int) {
        val text = et_text.text.toString()
        if (type == 0) {
            if (text.isNotEmpty()) {
                App.getContext().copyToClipboard(text)
                showSuccessTip(topBarLayout, "内容已复制")
            } else {
                showInfoTip(topBarLayout, "无可复制内容")
            }
        } else {
            if (text.isNotEmpty()) {
                ShareHelper.shareText(context, text)
            } else {
                showInfoTip(topBarLayout, "无可分享内容")
            }
        }
    }

    /**
     * 开始音频识别
     */
    private fun startRecognition() {
        showLoading("")
        val size = mModel.size
        // 5 * 1024 * 1024 is 5,242,880 bytes; a file of exactly that size is still sent directly
        // as data.
        val fiveMB = 5 * 1024 * 1024 // 5MB 大小限制
        if (size <= fiveMB) {
            recognize(null) // 直接传输文件
        } else { // 否则需要上传到OSS 然后才进行识别
            uploadAndRecognize()
        }
    }

    /**
     * 上传并准备识别
     */
    private fun uploadAndRecognize() {
        println("文件上传中...")
        // On success the returned URL, which may be null, goes to recognize, and that method falls
        // back to reading the local file when the URL is null or empty.
        OssUploader.getInstance().uploadFile(mModel.path, object : UploadCallback {
            override fun onSuccess(url: String?) {
                println("上传成功：$url")
                recognize(url)
            }

            // On upload failure no recognition is attempted; the loading dialog is replaced by an
            // error dialog (on the main thread: the uploader answers on its own thread).
            override fun onFailure() = runOnUiThread {
                dismissDialog()
                val builder = QMUIDialog.MessageDialogBuilder(context)
                builder.setMessage("文件上传失败了！")
                builder.addAction("确定", DismissListener)
                builder.show()
            }
        })
    }

    /**
     * 识别结果
     */
    override fun recognizeResult(
        recognizer: QCloudFileRecognizer?,
        requestId: Long,
        result: String?,
        status: Int,
        exception: Exception?,
    ) {
        println("recognizer=$recognizer")
        println("requestId=$requestId")
        println("result=$result")
        println("status=$status")
        println("exception=$exception")
        // Only statuses 2 and 3 close the loading dialog: 2 writes the result into the editor, 3
        // shows a failure tip, and any other status changes nothing.
        when (status) {
            2 -> {
                dismissDialog()
                etTextSetResult(result!!)
            }
            3 -> {
                dismissDialog()
                showFailTip(topBarLayout, "转文字失败了！")
            }
        }
    }

    private fun etTextSetResult(result: String) {
        // Keeps the text after the first "]"; with none, indexOf gives -1 and the whole string is
        // kept, so "ab]cd" becomes "cd" and "abcd" stays "abcd".
        et_text.setText(result.substring(result.indexOf("]") + 1))
    }

    /**
     * 开始识别
     * @param url 待识别的音频文件链接
     */
    private fun recognize(url: String?) {
        println("转文字中...")
        // A new recognizer is made for each call, with this activity as its callback so that the
        // answer arrives in recognizeResult.
        val recognizer = QCloudFileRecognizer("YOUR_APP_ID", "YOUR_SECRET_ID", "YOUR_SECRET_KEY")
        recognizer.setCallback(this)
        val request = QCloudFileRecognitionParams.defaultRequestParams()
        if (url != null && !url.isEmpty()) {
            request.setUrl(url)
            request.setSourceType(QCloudSourceType.QCloudSourceTypeUrl)
        } else {
            // Data mode reads the whole file into one buffer sized by available() and attaches it
            // to the request.
            val stream = FileInputStream(mModel.path)
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()
            request.setData(buffer)
            request.setSourceType(QCloudSourceType.QCloudSourceTypeData)
        }
        request.setFilterModal(2)
        request.setFilterPunc(0)
        request.setConvertNumMode(1)
        request.setHotwordId("")
        // 发起请求
        recognizer.recognize(request)
    }

    override fun onPause() {
        // Playback is paused when the screen leaves the foreground and does not resume on its own
        // afterwards.
        if (player.isPlaying) {
            player.pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    companion object {
        /**
         * 跳转音频文件转文字界面
         */
        fun start(context: Context?, model: MediaModel) {
            // A null context starts nothing; the model travels under the "Model" key that initView
            // reads.
            context?.startActivity<TextActivity>("Model" to model)
        }
    }
}

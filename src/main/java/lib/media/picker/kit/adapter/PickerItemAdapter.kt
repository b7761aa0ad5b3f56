/*
 * Binds one cell of the media picker grid: a thumbnail or a tinted audio icon, a duration label, a
 * preview flag for audio, and selection controls. Selection lives in the shared selectedList, and
 * an item's place in that list gives its 1-based number. needPreview and showNum together choose
 * one of three modes. Image taps either open a preview or toggle selection, and selection then
 * moves to the number label, a check overlay, or the image itself. Each toggle follows the same
 * rules: removal renumbers the rows after it; adding respects parameter.max; with max 1 the old
 * pick is replaced, and otherwise the listener is told the limit was reached.
 */
package lib.media.picker.kit.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import lib.media.picker.kit.PickerColors
import lib.media.picker.kit.PickerDrawables
import lib.media.picker.kit.PickerIds
import lib.media.picker.kit.PickerLayouts
import lib.ui.common.util.DensityUtils

/**
 * 媒体选择列表的adapter
 *
 */
class PickerItemAdapter(parameter: MediaPickerParameter, listener: OnMediaSelectListener) :
        BaseMediaAdapter(parameter, listener, PickerLayouts.item_media) {
    /**
     * Holders are recycled, so every view state that any mode may change is reset here before the
     * current mode shows what it needs.
     */
    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        // The adapter position is compared with currentPreviewIndex to pick the preview icon.
        val position = getItemPosition(item)
        val imageView = holder.getView<QMUIRadiusImageView2>(PickerIds.iv_image)
        // 类型3为音频
        if (item.type == 3) {
            // A recycled holder may hold a thumbnail, so the audio icon is put back.
            Glide.with(context).clear(imageView)
            imageView.setImageResource(PickerDrawables.picker_ic_audio)
            // The tint is applied only when the configured color differs from the default audio
            // color resource.
            if (parameter.audioIconColorRes != PickerColors.default_audio_icon) {
                imageView.setColorFilter(ContextCompat.getColor(context, parameter.audioIconColorRes))
            }
        } else {
            // Clears any tint left by an audio item that was bound to this holder earlier.
            imageView.clearColorFilter()
            Glide.with(context).load(item.path).into(imageView)
        }

        // 类型2和3显示时长
        if (item.type == 2 || item.type == 3) {
            // Types 2 and 3 show the formatted duration; all other types get an empty text so a
            // recycled label does not keep an old value.
            holder.setText(PickerIds.tv_duration, item.durationTransform)
        } else {
            holder.setText(PickerIds.tv_duration, "")
        }

        val checkBox = holder.getView<CheckBox>(PickerIds.cb_select)
        val checkView = holder.getView<View>(PickerIds.view_select)
        val numTextView = holder.getView<TextView>(PickerIds.tv_num)
        val finishTextView = holder.getView<TextView>(PickerIds.tv_finish)
        val previewFlagImageView = holder.getView<ImageView>(PickerIds.iv_preview_flag)

        // All selection widgets start hidden, and the check state is taken from membership in
        // selectedList.
        checkBox.visibility = View.GONE
        checkView.visibility = View.GONE
        checkBox.isChecked = selectedList.contains(item)
        numTextView.visibility = View.GONE
        finishTextView.visibility = View.GONE

        // The number is the list index plus one: an item at index 2 shows "3", and an item not in
        // the list shows an empty text.
        val index = selectedList.indexOf(item)
        numTextView.text = if (index < 0) "" else (index + 1).toString()
        finishTextView.text = if (index < 0) "" else (index + 1).toString()
        // The background must be a GradientDrawable in the layout, or this cast throws; it gets a
        // 1dp stroke in numBorderColorRes.
        val numDrawable = numTextView.background as GradientDrawable
        numDrawable.setStroke(
                DensityUtils.dp2px(context, 1),
                ContextCompat.getColor(context, parameter.numBorderColorRes)
        )
        numTextView.background = numDrawable

        // The preview flag is shown for audio only.
        if (item.type == 3) {
            previewFlagImageView.visibility = View.VISIBLE
            // The audio cell matching currentPreviewIndex gets the current icon, and all other
            // audio cells get the normal one.
            previewFlagImageView.setImageResource(if (currentPreviewIndex == position) PickerDrawables.ic_preview_current else PickerDrawables.ic_preview_normal)
        } else {
            previewFlagImageView.visibility = View.GONE
        }

        // With preview on, an image tap only previews, and selection moves to the number label
        // (showNum) or the check overlay.
        if (parameter.needPreview) {
            imageView.setOnClickListener { listener.onPreview(imageView, item) }
            if (parameter.showNum) {
                finishTextView.visibility = View.VISIBLE
                // Deselecting removes the item and notifies every later row, because their numbers
                // drop by one: with [A,B,C], removing A makes B show 1 and C show 2.
                finishTextView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (selectedList.contains(item)) {
                            // 当前已经选中，选中数字减一
                            val index = selectedList.indexOf(item)
                            selectedList.removeAt(index)
                            for (i in index until selectedList.size) {
                                notifyItemChanged(getItemPosition(selectedList[i]))
                            }
                            finishTextView.text = ""
                        } else {
                            // 当前未选中
                            if (selectedList.size < parameter.max) {
                                // 未超出上限
                                selectedList.add(item)
                            } else {
                                // 超出上限
                                if (parameter.max == 1) { // 如果最大值为1，则更新上一次选中的图片即可
                                    // The old pick's position is read before clear, so that row
                                    // can be redrawn without its mark after the new item replaces
                                    // it.
                                    val lastSelectIndex = getItemPosition(selectedList[0])
                                    selectedList.clear()
                                    selectedList.add(item)
                                    notifyItemChanged(lastSelectIndex)
                                } else {
                                    // 上限大于1，通知已达上限
                                    listener.onMaxReached()
                                    // The list and label stay unchanged when the limit is hit with
                                    // max above 1.
                                    return
                                }
                            }
                            // The item was just appended, so the list size equals its 1-based
                            // number: a third pick shows "3".
                            finishTextView.text = selectedList.size.toString()
                        }
                    }
                })
            } else {
                checkBox.visibility = View.VISIBLE
                checkView.visibility = View.VISIBLE
                // The overlay view takes the clicks and the checkbox only shows the state; the
                // toggle rules match the number-label path.
                checkView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (selectedList.contains(item)) {
                            // 当前已经选中，选中数字减一
                            val index = selectedList.indexOf(item)
                            selectedList.removeAt(index)
                            for (i in index until selectedList.size) {
                                notifyItemChanged(getItemPosition(selectedList[i]))
                            }
                            checkBox.isChecked = false
                        } else {
                            // 当前未选中
                            if (selectedList.size < parameter.max) {
                                // 未超出上限
                                selectedList.add(item)
                            } else {
                                // 超出上限
                                if (parameter.max == 1) { // 如果最大值为1，则更新上一次选中的图片即可
                                    val lastSelectIndex = getItemPosition(selectedList[0])
                                    selectedList.clear()
                                    selectedList.add(item)
                                    notifyItemChanged(lastSelectIndex)
                                } else {
                                    // 上限大于1，通知已达上限
                                    listener.onMaxReached()
                                    return
                                }
                            }
                            checkBox.isChecked = true
                        }
                    }
                })
            }
        } else {
            // Without preview, a number label is shown only for selected items, and the checkbox
            // is always visible when numbers are off.
            if (parameter.showNum) {
                if (selectedList.contains(item)) {
                    numTextView.visibility = View.VISIBLE
                } else {
                    numTextView.visibility = View.GONE
                }
            } else {
                checkBox.visibility = View.VISIBLE
            }
            // Here the image tap itself toggles selection under the same rules as the preview
            // modes.
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (selectedList.contains(item)) {
                        // 当前已经选中，选中数字减一
                        val index = selectedList.indexOf(item)
                        selectedList.removeAt(index)
                        for (i in index until selectedList.size) {
                            notifyItemChanged(getItemPosition(selectedList[i]))
                        }
                        checkBox.isChecked = false
                        // The number is hidden on deselect, because the item no longer has a place
                        // in the list.
                        numTextView.visibility = View.GONE
                    } else {
                        // 当前未选中
                        if (selectedList.size < parameter.max) {
                            // 未超出上限
                            selectedList.add(item)
                        } else {
                            // 超出上限
                            if (parameter.max == 1) { // 如果最大值为1，则更新上一次选中的图片即可
                                val lastSelectIndex = getItemPosition(selectedList[0])
                                selectedList.clear()
                                selectedList.add(item)
                                notifyItemChanged(lastSelectIndex)
                            } else {
                                // Limit reached with max above 1: the listener is told and the
                                // click changes nothing.
                                listener.onMaxReached()
                                return
                            }
                        }
                        checkBox.isChecked = true
                        // Set after the add, so the number matches the item's new last place in
                        // selectedList.
                        numTextView.text = selectedList.size.toString()
                        if (parameter.showNum) {
                            numTextView.visibility = View.VISIBLE
                        }
                    }
                }
            })
        }
    }
}

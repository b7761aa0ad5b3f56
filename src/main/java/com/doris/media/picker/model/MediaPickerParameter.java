package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import lib.media.picker.kit.PickerColors;

/**
 * What the picker screen shows and how much may be picked. Built with fluent setters, e.g.
 * {@code new MediaPickerParameter().audio().spanCount(1).min(2).max(2).requestCode(0)}.
 * Defaults: images, 4 columns, exactly one item, no preview, check boxes rather than numbers.
 */
public class MediaPickerParameter implements Parcelable {
    /**
     * Only TYPE_IMAGE or TYPE_AUDIO are set through the fluent methods; TYPE_VIDEO is never chosen
     * here.
     */
    private int type = MediaModel.TYPE_IMAGE;
    private int spanCount = 4;
    private int min = 1;
    private int max = 1;
    private int requestCode = 0;
    private boolean needPreview = false;
    private boolean showNum = false;
    private int audioIconColorRes = PickerColors.default_audio_icon;
    private int numBorderColorRes = PickerColors.picker_num_border;

    public MediaPickerParameter() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field means adding it at the same
     * place in both.
     */
    protected MediaPickerParameter(Parcel in) {
        type = in.readInt();
        spanCount = in.readInt();
        min = in.readInt();
        max = in.readInt();
        requestCode = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false.
        needPreview = in.readInt() != 0;
        showNum = in.readInt() != 0;
        audioIconColorRes = in.readInt();
        numBorderColorRes = in.readInt();
    }

    // Lists the device's audio files
    public MediaPickerParameter audio() {
        this.type = MediaModel.TYPE_AUDIO;
        return this;
    }

    // Lists the device's images
    public MediaPickerParameter image() {
        this.type = MediaModel.TYPE_IMAGE;
        return this;
    }

    public MediaPickerParameter spanCount(int spanCount) {
        // At least 1, because the picker grid is built with this span count and a grid needs one
        // column or more.
        this.spanCount = Math.max(1, spanCount);
        return this;
    }

    public MediaPickerParameter min(int min) {
        // Never negative; 0 lets the user finish with nothing picked.
        this.min = Math.max(0, min);
        return this;
    }

    public MediaPickerParameter max(int max) {
        // At least 1. This setter does not compare it with min, so callers keep min no larger than
        // max.
        this.max = Math.max(1, max);
        return this;
    }

    public MediaPickerParameter requestCode(int requestCode) {
        // Passed through the picker unchanged and returned in the result, so several launches can
        // be told apart.
        this.requestCode = requestCode;
        return this;
    }

    public MediaPickerParameter needPreview(boolean needPreview) {
        this.needPreview = needPreview;
        return this;
    }

    public MediaPickerParameter showNum(boolean showNum) {
        this.showNum = showNum;
        return this;
    }

    /**
     * Colour resource ids, passed on to the item adapter.
     */
    public MediaPickerParameter audioIconColorRes(int audioIconColorRes) {
        this.audioIconColorRes = audioIconColorRes;
        return this;
    }

    public MediaPickerParameter numBorderColorRes(int numBorderColorRes) {
        this.numBorderColorRes = numBorderColorRes;
        return this;
    }

    // MediaModel.TYPE_IMAGE or MediaModel.TYPE_AUDIO
    public int getType() {
        return type;
    }

    public boolean isAudio() {
        return type == MediaModel.TYPE_AUDIO;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean getNeedPreview() {
        return needPreview;
    }

    public boolean getShowNum() {
        return showNum;
    }

    public int getAudioIconColorRes() {
        return audioIconColorRes;
    }

    public int getNumBorderColorRes() {
        return numBorderColorRes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(type);
        dest.writeInt(spanCount);
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeInt(requestCode);
        dest.writeInt(needPreview ? 1 : 0);
        dest.writeInt(showNum ? 1 : 0);
        dest.writeInt(audioIconColorRes);
        dest.writeInt(numBorderColorRes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaPickerParameter> CREATOR = new Creator<MediaPickerParameter>() {
        @Override
        public MediaPickerParameter createFromParcel(Parcel in) {
            return new MediaPickerParameter(in);
        }

        @Override
        public MediaPickerParameter[] newArray(int size) {
            return new MediaPickerParameter[size];
        }
    };
}

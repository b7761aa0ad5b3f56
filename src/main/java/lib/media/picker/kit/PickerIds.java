package lib.media.picker.kit;

import com.torvotec.voice.helper.R;

/**
 * View ids of the picker kit's layouts.
 */
public final class PickerIds {
    // item_media
    public static final int iv_image = R.id.iv_image;
    /**
     * BaseMediaAdapter looks these ids up. Tile layout also needs iv_image, tv_duration and
     * picker_layout_end to be children of a RelativeLayout.
     */
    public static final int cb_select = R.id.cb_select;
    public static final int tv_num = R.id.tv_num;
    public static final int tv_finish = R.id.tv_finish;
    public static final int tv_duration = R.id.tv_duration;
    public static final int iv_preview_flag = R.id.iv_preview_flag;
    public static final int view_select = R.id.view_select;
    public static final int picker_tv_name = R.id.picker_tv_name;
    public static final int picker_layout_end = R.id.picker_layout_end;

    // activity_media_picker (its finish button is tv_finish)
    public static final int picker_iv_back = R.id.picker_iv_back;
    /**
     * Ids of the picker screen's views.
     */
    public static final int picker_tv_title = R.id.picker_tv_title;
    public static final int picker_recycler = R.id.picker_recycler;
    public static final int picker_tv_empty = R.id.picker_tv_empty;

    private PickerIds() {
    }
}

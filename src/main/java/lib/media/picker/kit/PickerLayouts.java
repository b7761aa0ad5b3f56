package lib.media.picker.kit;

import com.torvotec.voice.helper.R;

/**
 * Layouts of the picker kit.
 */
public final class PickerLayouts {
    /**
     * Layout resource ids. A subclass of BaseMediaAdapter passes its item layout to the
     * constructor.
     */
    public static final int item_media = R.layout.item_media;
    public static final int activity_media_picker = R.layout.activity_media_picker;

    private PickerLayouts() {
    }
}

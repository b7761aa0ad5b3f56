package lib.media.picker.kit;

import com.torvotec.voice.helper.R;

/**
 * Drawables of the picker kit.
 */
public final class PickerDrawables {
    /**
     * These are drawable resource ids. Pass them to setImageResource or resolve them through
     * Resources.
     */
    public static final int ic_preview_current = R.drawable.ic_preview_current;
    public static final int ic_preview_normal = R.drawable.ic_preview_normal;
    public static final int picker_ic_audio = R.drawable.picker_ic_audio;

    private PickerDrawables() {
    }
}

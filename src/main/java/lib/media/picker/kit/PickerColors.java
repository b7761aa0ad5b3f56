package lib.media.picker.kit;

import com.torvotec.voice.helper.R;

/**
 * Colours of the picker kit (res/values/picker.xml).
 */
public final class PickerColors {
    /**
     * These are resource ids, not colour values. Resolve them with getColor before drawing.
     */
    public static final int default_audio_icon = R.color.default_audio_icon;
    public static final int picker_num_border = R.color.picker_num_border;

    private PickerColors() {
    }
}

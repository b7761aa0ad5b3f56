/*
 * Adds cleanup of conversion jobs to AdConfig screens. A subclass stores its running
 * ConvertSubscriber through setDisposable, and onDestroy disposes it and deletes the app's
 * temporary cache folder.
 */
package com.torvotec.voice.helper.base;

import com.torvotec.voice.helper.App;
import com.torvotec.voice.helper.ad.AdConfig;
import com.torvotec.voice.helper.util.FileUtils;
import com.torvotec.voice.helper.util.ffmpeg.ConvertCallback;
import com.torvotec.voice.helper.util.ffmpeg.ConvertSubscriber;

public abstract class BaseRxActivity extends AdConfig implements ConvertCallback {
    private ConvertSubscriber disposable;

    protected final ConvertSubscriber getDisposable() {
        return this.disposable;
    }

    protected final void setDisposable(ConvertSubscriber convertSubscriber) {
        this.disposable = convertSubscriber;
    }

    /**
     * Empty default for conversion results; screens that convert override it.
     */
    @Override
    public void onResult(int i, String info) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.disposable != null) {
            this.disposable.dispose();
        }
        // The temp folder is removed whenever any such screen is destroyed.
        App context = App.getContext();
        FileUtils.deleteFolder(context.getCacheTempPath());
    }
}

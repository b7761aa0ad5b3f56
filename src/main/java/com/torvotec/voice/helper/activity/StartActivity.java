/*
 * Entry screen that moves on to LauncherActivity at once when PrivacyDialog.showPrivacy returns
 * false. Otherwise the dialog's buttons decide: the positive one starts LauncherActivity and
 * closes this screen, and the negative one only closes it.
 */
package com.torvotec.voice.helper.activity;

import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.base.BaseActivity;
import com.torvotec.voice.helper.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initView() {
        // Start right away when the privacy dialog does not need to be shown
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                StartActivity.this.finish();
            }

            @Override
            public void onNegtiveClick() {
                StartActivity.this.finish();
            }
        })) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }
}

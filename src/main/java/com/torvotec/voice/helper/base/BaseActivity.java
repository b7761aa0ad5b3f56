/*
 * Base for the app's screens. onCreate sets the status bar mode, plays the enter animation,
 * inflates the subclass layout, binds views with ButterKnife and then calls initView, and finish
 * plays the back animation. It shows short self-dismissing tip dialogs and one loading dialog at a
 * time. Activity results go either to onSystemPermissionBack or to onOtherActivityResult. On
 * destroy it unregisters from EventBus and cancels any dialogs it still holds.
 */
package com.torvotec.voice.helper.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.torvotec.voice.helper.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends QMUIActivity {
    protected Context context;
    protected BaseActivity baseActivity;
    /**
     * Last tip shown; each new tip overwrites it, and onDestroy cancels whatever it holds at that
     * point.
     */
    private QMUITipDialog tipDialog;
    /**
     * The single loading dialog; showLoading and showLoadingNoCancel close it before replacing it,
     * and dismissDialog closes it.
     */
    private QMUITipDialog dialog;

    /**
     * Called from a delayed post with the tip it showed, so the tip may already be closed by then.
     */
    private void dismissTipDialog(QMUITipDialog tipDialog) {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * Layout resource inflated in onCreate right after initBeforeLayout.
     */
    protected abstract int getLayoutId();

    /**
     * Hook for every result whose request code is not 1025; it does nothing by default.
     */
    protected void onOtherActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Only dismisses; the reference stays, so onDestroy still cancels it later.
     */
    protected void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * Subclasses return false to get the dark status bar mode in onCreate.
     */
    protected boolean isLightStatusBar() {
        return true;
    }

    /**
     * Runs in onCreate before setContentView, so setup that must precede inflation goes here.
     */
    protected void initBeforeLayout() {
    }

    protected void showFailTip(View view, String str) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(str);
        this.tipDialog = builder.create();
        this.tipDialog.show();
        final BaseActivity activity = this;
        final QMUITipDialog shown = this.tipDialog;
        // Each tip dismisses itself after one second, even if another tip was shown in the meantime.
        view.postDelayed(() -> activity.dismissTipDialog(shown), 1000);
    }

    protected void showLoading(String str) {
        // A loading dialog that is still showing is closed before its reference is replaced.
        dismissDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(str);
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Same as showLoading except that false is passed to create.
     */
    protected void showLoadingNoCancel(String str) {
        dismissDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(str);
        this.dialog = builder.create(false);
        this.dialog.show();
    }

    protected void showInfoTip(View view, String str) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(str);
        this.tipDialog = builder.create();
        this.tipDialog.show();
        final BaseActivity activity = this;
        final QMUITipDialog shown = this.tipDialog;
        view.postDelayed(() -> activity.dismissTipDialog(shown), 1000);
    }

    protected void showSuccessTip(View view, String str) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
        builder.setTipWord(str);
        this.tipDialog = builder.create();
        this.tipDialog.show();
        final BaseActivity activity = this;
        final QMUITipDialog shown = this.tipDialog;
        view.postDelayed(() -> activity.dismissTipDialog(shown), 1000);
    }

    /**
     * The check comes first because EventBus throws when the same subscriber registers twice.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The default reaction to returning from the permission screen only logs; subclasses override
     * it.
     */
    protected void onSystemPermissionBack() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the back animation replaces the default exit transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1025 is the request code used when returning from the system permission screen
        if (requestCode == 1025) {
            onSystemPermissionBack();
        } else {
            onOtherActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (isLightStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        this.context = this;
        this.baseActivity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        initBeforeLayout();
        setContentView(getLayoutId());
        // Binding must follow setContentView so the views exist, and initView runs after binding
        // so the bound fields are set.
        ButterKnife.bind(this);
        initView();
    }

    protected abstract void initView();

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops event delivery to a screen that is being torn
        // down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (this.tipDialog != null) {
            this.tipDialog.cancel();
            this.tipDialog = null;
        }
        if (this.dialog != null) {
            this.dialog.cancel();
            this.dialog = null;
        }
    }
}

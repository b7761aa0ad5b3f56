/*
 * Base for the app's fragments. On every view creation, onCreateView inflates the subclass layout,
 * binds it with ButterKnife and calls initView, while lazyInit runs only after the first view is
 * created. It also reacts to the permission-screen request code, and on destroy it unregisters
 * from EventBus and cancels any dialogs it holds.
 */
package com.torvotec.voice.helper.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends QMUIFragment {
    protected FragmentActivity activity;
    private QMUITipDialog dialog;
    /**
     * Belongs to the fragment instance, not the view, so a recreated view does not run lazyInit
     * again.
     */
    private boolean firstLoad = true;
    private QMUITipDialog tipDialog;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void lazyInit() {
    }

    @Override
    protected View onCreateView() {
        this.activity = getActivity();
        getContext();
        // Inflated with no parent, so the root's XML layout params are not applied against a
        // container.
        View inflate = LayoutInflater.from(this.activity).inflate(getLayoutId(), null);
        ButterKnife.bind(this, inflate);
        initView();
        return inflate;
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        // Runs lazyInit only the first time
        if (this.firstLoad) {
            lazyInit();
            this.firstLoad = false;
        }
    }

    /**
     * Guarded because EventBus throws when the same subscriber registers twice.
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void onSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    /**
     * Unlike BaseActivity, there is no hook for other request codes; they only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1025 is the request code used when returning from the system permission screen
        if (requestCode == 1025) {
            onSystemPermissionBack();
        }
    }

    @Override
    public void onDestroy() {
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

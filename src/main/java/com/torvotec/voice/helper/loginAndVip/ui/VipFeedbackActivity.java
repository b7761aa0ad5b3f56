/*
 * A screen where a logged-in user reports a failed VIP purchase with text, a contact and up to
 * three screenshots. The top bar's right button checks login, content and contact, then
 * startSubmit shows a loading state. If screenshots exist, OssUploader uploads them first and the
 * returned list feeds submitFeedback; otherwise submitFeedback gets null. submitFeedback posts a
 * form to api/saveContact and closes the screen on code 200. imagePaths is shared by the picker
 * callback, the delete buttons and refreshImageViews, which mirrors its size into three thumbnail
 * slots.
 */
package com.torvotec.voice.helper.loginAndVip.ui;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.bumptech.glide.Glide;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.torvotec.voice.helper.App;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ViewIds;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.base.BaseActivity;
import com.torvotec.voice.helper.loginAndVip.model.User;
import com.torvotec.voice.helper.loginAndVip.model.VipConfigModel;
import com.torvotec.voice.helper.util.oss.OssUploader;
import com.torvotec.voice.helper.util.oss.ResultCallback;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipFeedbackActivity extends BaseActivity {
    /**
     * Local paths of the chosen screenshots in slot order: indexes 0 to 2 map to thumbnails img1
     * to img3. The picker is asked for at most three minus the current count.
     */
    private ArrayList<String> imagePaths;
    /**
     * Assigned in initView; feedBtnClick launches it, so initView must have run before any add
     * click.
     */
    private ActivityResultLauncher<MediaPickerParameter> pickerMedia;
    /**
     * Raw map from view id to View, created lazily by findCachedView.
     */
    private HashMap viewCache;

    public VipFeedbackActivity() {
        super();
        this.imagePaths = new ArrayList<>();
    }

    // Accessors used by the anonymous callbacks below
    public static final ArrayList getImagePaths(VipFeedbackActivity activity) {
        return activity.imagePaths;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vipfeedback;
    }

    public static final void dismissDialog(VipFeedbackActivity activity) {
        activity.dismissDialog();
    }

    public static final void showFailTip(VipFeedbackActivity activity, View view, String msg) {
        activity.showFailTip(view, msg);
    }

    /**
     * Receives the uploaded URL list on success and hands it straight to submitFeedback.
     */
    public static final void onImagesUploaded(VipFeedbackActivity activity, List list) {
        activity.submitFeedback(list);
    }

    public static final void onImagesChanged(VipFeedbackActivity activity) {
        activity.refreshImageViews();
    }

    public static final void startSubmit(VipFeedbackActivity activity) {
        activity.uploadImagesThenSubmit();
    }

    private final void submitFeedback(List<String> imgs) {
        // Uploaded image urls joined with commas
        String joinedImgs = "";
        // Null and empty lists both leave joinedImgs as an empty string.
        if (imgs != null) {
            if (!imgs.isEmpty()) {
                int index = 0;
                Iterator<String> iterator = imgs.iterator();
                while (iterator.hasNext()) {
                    String img = iterator.next();
                    // A comma follows each item whose index is below size minus one, so none
                    // trails: [a, b, c] builds "a," then "a,b," then "a,b,c".
                    joinedImgs = joinedImgs + img + (index < imgs.size() - 1 ? "," : "");
                    index++;
                }
            }
        }
        // The form carries the app name, package name, the session user's username, both text
        // fields and the joined image string.
        RxHttpFormParam request = RxHttp.postForm("api/saveContact");
        request.add("appName", this.getString(R.string.app_name));
        Application context = App.getContext();
        request.add("packageName", context.getPackageName());
        UserSession userManager = UserSession.getInstance();
        User user = userManager.getUser();
        request.add("accountName", user.getUsername());
        request.add("content", ((EditText) this.findCachedView(ViewIds.content)).getText().toString());
        request.add("contact", ((EditText) this.findCachedView(ViewIds.contact)).getText().toString());
        request.add("imgs", joinedImgs);
        // RxLife.toMain binds the request to this activity and delivers both results on the main
        // thread, where the UI calls below run.
        request.asClass(VipConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel apiModel) {
                // Only code 200 counts as success. Any other code, like a thrown error in the
                // second consumer, dismisses the loading dialog and shows the same failure tip.
                if (apiModel.getCode() == 200) {
                    VipFeedbackActivity.dismissDialog(VipFeedbackActivity.this);
                    Toast.makeText(VipFeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    VipFeedbackActivity.this.finish();
                } else {
                    VipFeedbackActivity.dismissDialog(VipFeedbackActivity.this);
                    VipFeedbackActivity activity = VipFeedbackActivity.this;
                    QMUITopBarLayout topBar = (QMUITopBarLayout) activity.findCachedView(ViewIds.topBar);
                    VipFeedbackActivity.showFailTip(activity, topBar, "提交失败，请稍后再试");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                VipFeedbackActivity.dismissDialog(VipFeedbackActivity.this);
                VipFeedbackActivity activity = VipFeedbackActivity.this;
                QMUITopBarLayout topBar = (QMUITopBarLayout) activity.findCachedView(ViewIds.topBar);
                VipFeedbackActivity.showFailTip(activity, topBar, "提交失败，请稍后再试");
            }
        });
    }

    /**
     * Shows one thumbnail slot per path and hides the rest. For example, two paths show img1Layout
     * and img2Layout, load paths 0 and 1 with Glide, and hide img3Layout. A size above three
     * matches no branch and leaves the views unchanged.
     */
    private final void refreshImageViews() {
        int size = this.imagePaths.size();
        if (size == 0) {
            this.findCachedView(ViewIds.img1Layout).setVisibility(View.GONE);
            this.findCachedView(ViewIds.img2Layout).setVisibility(View.GONE);
            this.findCachedView(ViewIds.img3Layout).setVisibility(View.GONE);
        } else if (size == 1) {
            this.findCachedView(ViewIds.img1Layout).setVisibility(View.VISIBLE);
            this.findCachedView(ViewIds.img2Layout).setVisibility(View.GONE);
            this.findCachedView(ViewIds.img3Layout).setVisibility(View.GONE);
            Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) this.findCachedView(ViewIds.img1));
        } else if (size == 2) {
            this.findCachedView(ViewIds.img1Layout).setVisibility(View.VISIBLE);
            this.findCachedView(ViewIds.img2Layout).setVisibility(View.VISIBLE);
            this.findCachedView(ViewIds.img3Layout).setVisibility(View.GONE);
            Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) this.findCachedView(ViewIds.img1));
            Glide.with(this).load(this.imagePaths.get(1)).into((ImageView) this.findCachedView(ViewIds.img2));
        } else if (size == 3) {
            this.findCachedView(ViewIds.img1Layout).setVisibility(View.VISIBLE);
            this.findCachedView(ViewIds.img2Layout).setVisibility(View.VISIBLE);
            this.findCachedView(ViewIds.img3Layout).setVisibility(View.VISIBLE);
            Glide.with(this).load(this.imagePaths.get(0)).into((ImageView) this.findCachedView(ViewIds.img1));
            Glide.with(this).load(this.imagePaths.get(1)).into((ImageView) this.findCachedView(ViewIds.img2));
            Glide.with(this).load(this.imagePaths.get(2)).into((ImageView) this.findCachedView(ViewIds.img3));
        }
    }

    private final void uploadImagesThenSubmit() {
        // Every outcome later dismisses this loading dialog: upload failure, a submit error, a
        // non-200 code, or success before finishing.
        this.showLoading("请稍后...");
        if (this.imagePaths.size() > 0) {
            OssUploader.getInstance().uploadFiles(this.imagePaths, new ResultCallback<List<String>>() {
                @Override
                public final void onResult(List<String> list) {
                    // A null list marks an upload failure; no form is posted then.
                    if (list != null) {
                        VipFeedbackActivity.onImagesUploaded(VipFeedbackActivity.this, list);
                    } else {
                        VipFeedbackActivity.dismissDialog(VipFeedbackActivity.this);
                        VipFeedbackActivity activity = VipFeedbackActivity.this;
                        VipFeedbackActivity.showFailTip(activity, activity.findCachedView(ViewIds.topBar), "图片上传失败");
                    }
                }
            });
        } else {
            // Without screenshots the form goes out directly with an empty imgs field.
            this.submitFeedback(null);
        }
    }

    @Override
    protected void initView() {
        int topBarId = ViewIds.topBar;
        ((QMUITopBarLayout) this.findCachedView(topBarId)).setTitle("会员开通失败反馈");
        ((QMUITopBarLayout) this.findCachedView(topBarId)).addLeftImageButton(R.mipmap.login_vip_feedback_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                VipFeedbackActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) this.findCachedView(topBarId)).addRightImageButton(R.mipmap.login_vip_feedback_send, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The checks run in order: login, then content, then contact. The first one that
                // fails shows its tip and stops; only when all pass does the upload-and-submit
                // chain start.
                UserSession userManager = UserSession.getInstance();
                if (!userManager.isLoggedIn()) {
                    VipFeedbackActivity activity = VipFeedbackActivity.this;
                    QMUITopBarLayout topBar = (QMUITopBarLayout) activity.findCachedView(ViewIds.topBar);
                    VipFeedbackActivity.showFailTip(activity, topBar, "您还未登录哦");
                } else {
                    EditText input = (EditText) VipFeedbackActivity.this.findCachedView(ViewIds.content);
                    if (TextUtils.isEmpty(input.getText().toString())) {
                        VipFeedbackActivity activity = VipFeedbackActivity.this;
                        QMUITopBarLayout topBar = (QMUITopBarLayout) activity.findCachedView(ViewIds.topBar);
                        VipFeedbackActivity.showFailTip(activity, topBar, "请输入反馈内容");
                    } else {
                        input = (EditText) VipFeedbackActivity.this.findCachedView(ViewIds.contact);
                        if (TextUtils.isEmpty(input.getText().toString())) {
                            VipFeedbackActivity activity = VipFeedbackActivity.this;
                            QMUITopBarLayout topBar = (QMUITopBarLayout) activity.findCachedView(ViewIds.topBar);
                            VipFeedbackActivity.showFailTip(activity, topBar, "请输入联系方式");
                        } else {
                            VipFeedbackActivity.startSubmit(VipFeedbackActivity.this);
                        }
                    }
                }
            }
        });
        // The callback appends every picked path to imagePaths and redraws the slots; when
        // isPicker is false, nothing changes.
        ActivityResultLauncher<MediaPickerParameter> launcher = this.registerForActivityResult(new MediaPickerContract(), new ActivityResultCallback<MediaPickerResult>() {
            @Override
            public final void onActivityResult(MediaPickerResult result) {
                if (result.isPicker()) {
                    ArrayList paths = VipFeedbackActivity.getImagePaths(VipFeedbackActivity.this);
                    paths.addAll(result.getPathData());
                    VipFeedbackActivity.onImagesChanged(VipFeedbackActivity.this);
                }
            }
        });
        this.pickerMedia = launcher;
    }

    // Looks up views by id and caches them
    public View findCachedView(int id) {
        // The map is created on first use rather than in the constructor.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // On a miss, findViewById runs and its result is stored, so later lookups of the same id
        // skip the view search.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final void feedBtnClick(View v) {
        // Matches the clicked view by equality against the cached add button and the three delete
        // buttons.
        if (Intrinsics.areEqual(v, (ImageView) this.findCachedView(ViewIds.addImg))) {
            // At three screenshots the picker is not opened. Otherwise it asks for the remaining
            // count, so one chosen path gives max(2).
            if (this.imagePaths.size() == 3) {
                this.showSuccessTip(this.findCachedView(ViewIds.topBar), "最多上传3张截图哦");
                return;
            }
            this.pickerMedia.launch(new MediaPickerParameter().max(3 - this.imagePaths.size()).requestCode(1));
        } else if (Intrinsics.areEqual(v, (ImageView) this.findCachedView(ViewIds.deleteImg1))) {
            // Each delete button removes the path at its slot index, and later paths shift down
            // one place. refreshImageViews then redraws them in earlier slots: deleting slot 1 of
            // [a, b, c] shows b and c in img1 and img2.
            this.imagePaths.remove(0);
            this.refreshImageViews();
        } else if (Intrinsics.areEqual(v, (ImageView) this.findCachedView(ViewIds.deleteImg2))) {
            this.imagePaths.remove(1);
            this.refreshImageViews();
        } else if (Intrinsics.areEqual(v, (ImageView) this.findCachedView(ViewIds.deleteImg3))) {
            this.imagePaths.remove(2);
            this.refreshImageViews();
        }
    }
}

/*
 * About screen that fills the top bar with a title and a back button, then sets a fixed version
 * label, the customer-service QQ number from AppConfig and the service-hours text. Views are
 * fetched through getCachedView, which keeps findViewById results in a map keyed by view id.
 */
package com.torvotec.voice.helper.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ViewIds;
import com.torvotec.voice.helper.ad.AppConfig;
import com.torvotec.voice.helper.base.BaseActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * @desc 关于我们
 */
public final class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).setTitle("关于我们");
        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Goes through onBackPressed rather than finish, so the normal back-press handling
                // runs.
                AboutUsActivity.this.onBackPressed();
            }
        });

        TextView tv_app_version = (TextView) getCachedView(ViewIds.tv_app_version);
        // Throws a NullPointerException naming the view if the layout has no view with that id.
        Intrinsics.checkNotNullExpressionValue(tv_app_version, "tv_app_version");
        tv_app_version.setText("V1.2");
        TextView tv_customer_service = (TextView) getCachedView(ViewIds.tv_customer_service);
        Intrinsics.checkNotNullExpressionValue(tv_customer_service, "tv_customer_service");
        tv_customer_service.setText("客服QQ: " + AppConfig.serviceQQ);
        TextView tv_service_des = (TextView) getCachedView(ViewIds.tv_service_des);
        Intrinsics.checkNotNullExpressionValue(tv_service_des, "tv_service_des");
        tv_service_des.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }

    private HashMap viewCache;

    /**
     * The map is created on first use, and findViewById runs only when the map has no view for the
     * id. A null result is stored but reads back as null, so a missing id is searched again on
     * every call.
     */
    public View getCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }
}

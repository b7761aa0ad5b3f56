/*
 * Runs the VIP purchase screen: it loads the membership offers from the server, lets the user pick
 * a tier and a payment method, places an Alipay or WeChat Pay order, and then records the upgrade
 * on the server and in the local session. initView selects the first tier and Alipay, then calls
 * loadVipPrices, which fills vipList and lets refreshPriceViews copy the offers into the tier
 * views. vipBtnClick handles every tap and starts a payment with the price that getCurVipPrice
 * finds for curVipType. A paid result calls updateVipOnServer, which retries and always ends in
 * onVipOpenSuccess. curVipType, wechatSelected and retryCount are the state these steps share, and
 * every view is looked up through findViewCached.
 */
package com.torvotec.voice.helper.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;
import com.torvotec.voice.helper.App;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ViewIds;
import com.torvotec.voice.helper.ad.AppConfig;
import com.torvotec.voice.helper.activity.PrivacyActivity;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.auth.VipTypes;
import com.torvotec.voice.helper.auth.pay.OrderInfoUtil;
import com.torvotec.voice.helper.auth.pay.PayCallback;
import com.torvotec.voice.helper.auth.pay.AlipayPayer;
import com.torvotec.voice.helper.base.BaseActivity;
import com.torvotec.voice.helper.loginAndVip.model.ApiModel;
import com.torvotec.voice.helper.loginAndVip.model.User;
import com.torvotec.voice.helper.loginAndVip.model.VipConfigModel;
import com.torvotec.voice.helper.loginAndVip.model.VipGoodsModel;
import com.torvotec.voice.helper.loginAndVip.wechatpay.OnRequestListener;
import com.torvotec.voice.helper.loginAndVip.wechatpay.WechatModel;
import com.torvotec.voice.helper.loginAndVip.wechatpay.WechatPayTools;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {

    /**
     * Alipay application id, passed as the first argument when payWithAli builds the order map.
     */
    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";

    /**
     * Key sent as "key" when querying prices and as "appid" when updating the VIP record, so both
     * requests name the same app on the server.
     */
    private static final String TARGET_ID = "YOUR_APP_KEY";

    /**
     * Label of the selected tier; initView sets it and only vipBtnClick changes it. It must equal
     * a product name from the server, because getCurVipPrice and refreshPriceViews match it
     * against getProductName.
     */
    private String curVipType;

    /**
     * Offers from the price query. loadVipPrices appends to this list and shows the prices only
     * when the list then holds exactly three entries.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();

    /**
     * Remaining delayed retries for updateVipOnServer. It starts at 3, and payWithWechat sets it
     * back to 3 before each WeChat order.
     */
    private int retryCount = 3;

    /**
     * True when WeChat Pay is the chosen method; vipBtnClick reads it to pick payWithWechat
     * (amount times 100) or payWithAli.
     */
    private boolean wechatSelected = true;

    /**
     * Builds the merchant order number from the current time in milliseconds, a four-digit random
     * number and the channel string resource, joined by underscores.
     */
    private String buildOutTradeNo() {
        // Math.random is in [0, 1), so the factor runs from 1 up to just under 10 and the result
        // is 1000 to 9999. For example, 0.5 gives (4.5 + 1) * 1000 = 5500, and a time of 123456789
        // ms with channel "c" gives "123456789_5500_c".
        int num = (int) ((Math.random() * 9 + 1) * 1000);
        String time = System.currentTimeMillis() + "_" + num;
        return time + "_" + getString(R.string.channel);
    }

    /**
     * Reads the package name back through PackageManager; any exception is printed and null is
     * returned.
     */
    private String getAppPackageName() {
        String pkgName = null;
        try {
            Context ctx = App.getContext();
            PackageInfo packageInfo =
                    ctx.getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            pkgName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    /**
     * Linear search of vipList for the entry whose product name equals curVipType, returning its
     * price string. When no entry matches, including an empty list, it returns "0".
     */
    private String getCurVipPrice() {
        int size = vipList.size();
        for (int i = 0; i < size; i++) {
            VipGoodsModel model = vipList.get(i);
            if (curVipType.equals(model.getProductName())) {
                return model.getProductPrice();
            }
        }
        return "0";
    }

    /**
     * Fetches the price list under a blocking loading dialog. RxLife.toMain delivers results on
     * the main thread and ties the subscription to this activity's lifecycle, so the callbacks can
     * touch views directly.
     */
    private void loadVipPrices() {
        showLoading("请稍后...");
        RxHttpFormParam request = RxHttp.postForm("api/queryVipPriceByKey");
        request.add("key", TARGET_ID);
        request.asClass(VipConfigModel.class)
        .to(RxLife.toMain(this)).subscribe(
                new Consumer<VipConfigModel>() {
                    @Override
                    public void accept(final VipConfigModel apiModel) {
                        // A non-200 code, an empty list, or any total other than three all lead to
                        // the fail dialog, whose retry button calls this method again.
                        if (apiModel.getCode() == 200) {
                            Collection<VipGoodsModel> tmpList = apiModel.getObj();
                            if (!tmpList.isEmpty()) {
                                vipList.addAll(tmpList);
                                if (vipList.size() == 3) {
                                    refreshPriceViews();
                                } else {
                                    showLoadFailDialog();
                                }
                            } else {
                                showLoadFailDialog();
                            }
                        } else {
                            showLoadFailDialog();
                        }
                        // The loading dialog is closed after either branch; on the success path
                        // this runs after the price views are filled.
                        dismissDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable t) {
                        dismissDialog();
                        showLoadFailDialog();
                    }
                }
        );
    }

    /**
     * Tells the server which tier was bought under which order number, sending the session user's
     * credentials. Every outcome ends in onVipOpenSuccess: either right away, or after retryCount
     * delayed retries are used up.
     */
    private void updateVipOnServer(final String outTradeNo) {
        RxHttpFormParam request = RxHttp.postForm("api/updateVip");
        request.add("appid", TARGET_ID);
        request.add("username", UserSession.getInstance().getUser().getUsername());
        request.add("psw", UserSession.getInstance().getUser().getPassword());
        // VipTypes converts the tier label into the level code that the server and the local User
        // both store.
        request.add("vipType", VipTypes.vipLevelCode(curVipType));
        request.add("orderNo", outTradeNo);
        request.asClass(ApiModel.class)
        .to(RxLife.toMain(this)).subscribe(
                new Consumer<ApiModel>() {
                    @Override
                    public void accept(final ApiModel apiModel) {
                        dismissDialog();
                        User user;
                        // On success, the user returned by the server becomes the saved user, with
                        // the session's password set on it first.
                        if (apiModel.getCode() == 200) {
                            user = apiModel.getObj();
                            user.setPassword(UserSession.getInstance().getUser().getPassword());
                        } else {
                            // On a non-200 reply, it tries again after 1000 ms while retries
                            // remain. With retryCount at 3, that allows up to four requests in
                            // total before the local fallback.
                            if (retryCount > 0) {
                                --retryCount;
                                ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The retry reuses the same order number, so every
                                                // attempt reports the same payment.
                                                updateVipOnServer(outTradeNo);
                                            }
                                        },
                                        1000
                                );
                                // Returning here skips onVipOpenSuccess until a later attempt
                                // succeeds or the retries run out.
                                return;
                            } else {
                                dismissDialog();
                                // Fallback after the last failed attempt: the session user is
                                // marked VIP locally with the bought tier and order number, and
                                // setOpenVipFaild(true) records that the server was never updated.
                                user = UserSession.getInstance().getUser();
                                user.setIsVip(1);
                                user.setVipType(VipTypes.vipLevelCode(curVipType));
                                user.setOrderNo(outTradeNo);
                                user.setOpenVipFaild(true);
                            }
                        }
                        // Reached after a 200 reply or after the fallback; both paths save the
                        // user and close the screen.
                        onVipOpenSuccess(user);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable t) {
                        dismissDialog();
                        // A network or parse error uses the same retry budget and 1000 ms delay as
                        // a non-200 reply.
                        if (retryCount > 0) {
                            --retryCount;
                            ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            updateVipOnServer(outTradeNo);
                                        }
                                    }, 1000
                            );
                        } else {
                            dismissDialog();
                            // Same local fallback as the non-200 branch, used once the error
                            // retries are exhausted.
                            User user = UserSession.getInstance().getUser();
                            user.setIsVip(1);
                            user.setVipType(VipTypes.vipLevelCode(curVipType));
                            user.setOrderNo(outTradeNo);
                            user.setOpenVipFaild(true);
                            onVipOpenSuccess(user);
                        }
                    }
                }
        );
    }

    /**
     * Non-cancelable dialog shown when prices cannot be loaded; the user must either leave the
     * screen or retry the load.
     */
    private void showLoadFailDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(final QMUIDialog dialog, final int index) {
                dialog.dismiss();
                finish();
            }
        });
        // The retry action calls loadVipPrices again, which reopens the loading dialog.
        builder.addAction(0, "重试", 0, new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(final QMUIDialog dialog, final int index) {
                dialog.dismiss();
                loadVipPrices();
            }
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * Places an Alipay order for amount, passed in whole currency units (not multiplied as on the
     * WeChat path). The order parameters are signed with RSA2, and the SDK result decides between
     * the server update and a failure tip.
     */
    private void payWithAli(final int amount) {
        final String outTradeNo = buildOutTradeNo();
        // buildOutTradeNo always appends the time and channel, so this branch only matters if that
        // builder changes.
        if (TextUtils.isEmpty(outTradeNo)) {
            finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }
        String subject = getString(R.string.app_name);
        // The order subject is the app name plus "-" and the text currently shown for the selected
        // tier. An unknown label leaves just the app name.
        if (Objects.equals(curVipType, "永久会员")) {
            TextView name1 = (TextView) findViewCached(ViewIds.name1);
            subject += ("-" + name1.getText().toString());
        } else {
            if (Objects.equals(curVipType, "年度会员")) {
                TextView name2 = (TextView) findViewCached(ViewIds.name2);
                subject += ("-" + name2.getText().toString());
            } else {
                if (Objects.equals(curVipType, "月度会员")) {
                    TextView name3 = (TextView) findViewCached(ViewIds.name3);
                    subject += ("-" + name3.getText().toString());
                }
            }
        }
        // The amount is sent as a plain integer string; for example, a price of "98" becomes "98".
        String price = String.valueOf(amount);
        // The true argument here, the getSign flag below and setRsa2(true) all select RSA2, so
        // they have to stay in agreement.
        Map<String, String> params = OrderInfoUtil.buildOrder(
                APP_ID, true,
                App.getContext().getPackageName(), price, subject, outTradeNo
        );
        String orderParam = OrderInfoUtil.buildOrderParam(params);
        String sign = OrderInfoUtil.getSign(
                params,
                "YOUR_RSA2_PRIVATE_KEY",
                true
        );
        // The final order string is the encoded parameters followed by "&" and the signature,
        // which the Alipay SDK receives as one string.
        final String orderInfo = orderParam + "&" + sign;
        showLoading("正在支付，请稍后...");
        // The builder carries the order string and the result callback; build() then starts the
        // payment.
        AlipayPayer.Builder payer = new AlipayPayer.Builder(this);
        payer.setOrderInfo(orderInfo);
        payer.setCallback(
                new PayCallback() {
                    @Override
                    public void onResult(final String status, final String memo, final String result) {
                        // "9000" means paid, "6001" means cancelled by the user
                        if (Objects.equals(status, "9000")) {
                            // Only a paid status moves on to the server update. The loading dialog
                            // stays open until updateVipOnServer's callbacks close it.
                            updateVipOnServer(outTradeNo);
                        } else {
                            if (Objects.equals(status, "6001")) {
                                dismissDialog();
                                showFailTip(
                                        (QMUITopBarLayout) findViewCached(ViewIds.topBar),
                                        "支付取消"
                                );
                            } else {
                                dismissDialog();
                                showFailTip(
                                        (QMUITopBarLayout) findViewCached(ViewIds.topBar),
                                        "支付失败"
                                );
                            }
                        }
                    }
                });
        payer.setRsa2(true);
        payer.build();
    }

    /**
     * Places a WeChat Pay unified order for amount, which the caller passes in cents. On code 0 it
     * records the VIP on the server, and otherwise it shows the message from the listener.
     */
    private void payWithWechat(final int amount) {
        final String outTradeNo = buildOutTradeNo();
        if (TextUtils.isEmpty(outTradeNo)) {
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        WechatModel wechatModel = null;
        // Each branch checks the label's hash first and then equals, so only the three known
        // labels build a model. Any other value leaves wechatModel null and is handled below.
        int hash = curVipType.hashCode();
        if (hash != 744280752) {
            if (hash != 809701788) {
                if (hash == 845234763 && curVipType.equals("永久会员")) {
                    TextView name1 = (TextView) findViewCached(ViewIds.name1);
                    wechatModel = new WechatModel(
                            outTradeNo,
                            String.valueOf(amount),
                            name1.getText() + "-" + getString(R.string.app_name),
                            getAppPackageName(),
                            "https://www.baidu.com/"
                    );
                }
            } else {
                if (curVipType.equals("月度会员")) {
                    TextView name3 = (TextView) findViewCached(ViewIds.name3);
                    wechatModel = new WechatModel(
                            outTradeNo,
                            String.valueOf(amount),
                            name3.getText() + "-" + getString(R.string.app_name),
                            getAppPackageName(),
                            "https://www.baidu.com/"
                    );
                }
            }
        } else if (curVipType.equals("年度会员")) {
            TextView name2 = (TextView) findViewCached(ViewIds.name2);
            wechatModel = new WechatModel(
                    outTradeNo,
                    String.valueOf(amount),
                    name2.getText() + "-" + getString(R.string.app_name),
                    getAppPackageName(),
                    "https://www.baidu.com/"
            );
        }
        // Reached when curVipType matches no known label; the screen closes instead of placing an
        // order.
        if (wechatModel == null) {
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showLoading("正在支付，请稍后...");
        // Gives the server update a fresh budget of three retries for this order.
        retryCount = 3;
        WechatPayTools.wechatPayUnifyOrder(
                this,
                "",
                "",
                "",
                wechatModel,
                new OnRequestListener() {
                    @Override
                    public void onCallback(final int code, final String msg) {
                        // runOnUiThread puts the dialog, tip and server-update calls on the main
                        // thread, whichever thread the listener is invoked on.
                        runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        // Code 0 counts as paid. Any other code shows msg as the
                                        // failure tip.
                                        if (code == 0) {
                                            updateVipOnServer(outTradeNo);
                                        } else {
                                            dismissDialog();
                                            showFailTip(
                                                    (QMUITopBarLayout) findViewCached(ViewIds.topBar),
                                                    msg
                                            );
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Shared ending for every purchase outcome. It stores the user in the session, turns off
     * AppConfig.adEnabled, and returns RESULT_OK to the caller before closing.
     */
    private void onVipOpenSuccess(final User user) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        UserSession.getInstance().saveUser(user);
        AppConfig.adEnabled = false;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Copies each known offer into its tier's name, price and original-price views, each price
     * prefixed with "¥". Entries with a null or unrecognised name are skipped. It then sets the
     * open-VIP button to the selected tier's price text followed by the button label.
     */
    @SuppressLint("SetTextI18n")
    private void refreshPriceViews() {
        int size = vipList.size();
        for (int i = 0; i < size; i++) {
            VipGoodsModel model = vipList.get(i);
            String productName = model.getProductName();
            if (productName != null) {
                // The hash case is confirmed by equals; a name whose hash matches but whose text
                // differs falls to the outer break and leaves the views unchanged.
                switch (productName.hashCode()) {
                    case 744280752:
                        if (productName.equals("年度会员")) {
                            TextView name2 = (TextView) findViewCached(ViewIds.name2);
                            name2.setText(model.getProductName());
                            TextView price2 = (TextView) findViewCached(ViewIds.price2);
                            price2.setText("¥" + model.getProductPrice());
                            TextView originalPrice2 = (TextView) findViewCached(ViewIds.originalPrice2);
                            originalPrice2.setText("¥" + model.getProductOriginalPrice());
                            break;
                        }
                        break;
                    case 809701788:
                        if (productName.equals("月度会员")) {
                            TextView name3 = (TextView) findViewCached(ViewIds.name3);
                            name3.setText(model.getProductName());
                            TextView price3 = (TextView) findViewCached(ViewIds.price3);
                            price3.setText("¥" + model.getProductPrice());
                            TextView originalPrice3 = (TextView) findViewCached(ViewIds.originalPrice3);
                            originalPrice3.setText("¥" + model.getProductOriginalPrice());
                            break;
                        }
                        break;
                    case 845234763:
                        if (productName.equals("永久会员")) {
                            TextView name1 = (TextView) findViewCached(ViewIds.name1);
                            name1.setText(model.getProductName());
                            TextView price1 = (TextView) findViewCached(ViewIds.price1);
                            price1.setText("¥" + model.getProductPrice());
                            TextView originalPrice1 = (TextView) findViewCached(ViewIds.originalPrice1);
                            originalPrice1.setText("¥" + model.getProductOriginalPrice());
                            break;
                        }
                        break;
                }
            }
        }
        // Runs after the loop so that it reads the price text that was just set. For example, a
        // price of "98" for the selected tier makes the button show "¥98" plus two spaces and the
        // button label.
        int hash = curVipType.hashCode();
        if (hash != 744280752) {
            if (hash != 809701788) {
                if (hash == 845234763 && curVipType.equals("永久会员")) {
                    TextView openVip = (TextView) findViewCached(ViewIds.openVip);
                    StringBuilder ubuilder = new StringBuilder();
                    TextView price1 = (TextView) findViewCached(ViewIds.price1);
                    openVip.setText(ubuilder.append(price1.getText()).append("  开通VIP").toString());
                    return;
                }
                return;
            }
            if (curVipType.equals("月度会员")) {
                TextView openVip = (TextView) findViewCached(ViewIds.openVip);
                StringBuilder ubuilder = new StringBuilder();
                TextView price3 = (TextView) findViewCached(ViewIds.price3);
                openVip.setText(ubuilder.append(price3.getText()).append("  开通VIP").toString());
                return;
            }
            return;
        }
        if (curVipType.equals("年度会员")) {
            TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            StringBuilder ubuilder = new StringBuilder();
            TextView price2 = (TextView) findViewCached(ViewIds.price2);
            openVip.setText(ubuilder.append(price2.getText()).append("  开通VIP").toString());
        }
    }

    /**
     * Layout resource that BaseActivity inflates for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Sets up the transparent top bar with a back button and selects the first tier. It strikes
     * through the three original-price views, fixes the payment method to Alipay, and starts the
     * price load.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(final View v) {
                                finish();
                            }

                        }
                );
        // Must be set before loadVipPrices, because refreshPriceViews and getCurVipPrice call
        // equals on it.
        curVipType = "永久会员";
        LinearLayout vipLayout1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
        vipLayout1.setSelected(true);
        TextView originalPrice1 = (TextView) findViewCached(ViewIds.originalPrice1);
        // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the other paint flags and draws the list prices
        // struck through.
        originalPrice1.setPaintFlags(originalPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView originalPrice2 = (TextView) findViewCached(ViewIds.originalPrice2);
        originalPrice2.setPaintFlags(originalPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView originalPrice3 = (TextView) findViewCached(ViewIds.originalPrice3);
        originalPrice3.setPaintFlags(originalPrice3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((ImageView) findViewCached(ViewIds.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_nor);
        ((ImageView) findViewCached(ViewIds.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_sel);
        // The WeChat icon is hidden and the Alipay icon is shown, matching wechatSelected set to
        // false just below.
        ImageView payWeChat = (ImageView) findViewCached(ViewIds.payWechat);
        payWeChat.setVisibility(View.GONE);
        ImageView payAli = (ImageView) findViewCached(ViewIds.payAli);
        payAli.setVisibility(View.VISIBLE);
        wechatSelected = false;
        ImageView payWweChat = (ImageView) findViewCached(ViewIds.payWechat);
        // Both payment icons are disabled, so taps on them do not reach vipBtnClick and Alipay
        // stays the chosen method.
        payWweChat.setEnabled(false);
        ImageView payAil = (ImageView) findViewCached(ViewIds.payAli);
        payAil.setEnabled(false);
        // The load runs last, after curVipType and the views are ready for refreshPriceViews.
        loadVipPrices();
    }

    /**
     * Single click handler for the screen, matching the tapped view by identity against each
     * cached view in turn. Each matching branch returns, so at most one action runs per tap.
     */
    @SuppressLint("SetTextI18n")
    public final void vipBtnClick(final View view) {
        ImageView payWechat = (ImageView) findViewCached(ViewIds.payWechat);
        // The payment icons only swap their selected and normal images and flip wechatSelected; no
        // order is placed here.
        if (Objects.equals(view, payWechat)) {
            wechatSelected = true;
            ((ImageView) findViewCached(ViewIds.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_sel);
            ((ImageView) findViewCached(ViewIds.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_nor);
            return;
        }
        ImageView payAli = (ImageView) findViewCached(ViewIds.payAli);
        if (Objects.equals(view, payAli)) {
            wechatSelected = false;
            ((ImageView) findViewCached(ViewIds.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_nor);
            ((ImageView) findViewCached(ViewIds.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_sel);
            return;
        }
        // Choosing a tier sets curVipType, updates the button text from that tier's price view,
        // and marks only that layout as selected. The first layout uses its own check1/normal1
        // backgrounds, and the other two share check/normal.
        LinearLayout vipLayout1 = (LinearLayout) findViewCached(ViewIds.vipLayout1);
        if (Objects.equals(view, vipLayout1)) {
            curVipType = "永久会员";
            TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            StringBuilder ubuilder = new StringBuilder();
            TextView price1 = (TextView) findViewCached(ViewIds.price1);
            openVip.setText(ubuilder.append(price1.getText()).append("  开通VIP").toString());
            LinearLayout vip1blayout = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            vip1blayout.setSelected(true);
            LinearLayout vip2blayout = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            vip2blayout.setSelected(false);
            LinearLayout vip3blayout = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            vip3blayout.setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            return;
        }
        LinearLayout vipLayout2 = (LinearLayout) findViewCached(ViewIds.vipLayout2);
        if (Objects.equals(view, vipLayout2)) {
            curVipType = "年度会员";
            TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            StringBuilder ubuilder = new StringBuilder();
            TextView price2 = (TextView) findViewCached(ViewIds.price2);
            openVip.setText(ubuilder.append(price2.getText()).append("  开通VIP").toString());
            LinearLayout vip1blayout = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            vip1blayout.setSelected(false);
            LinearLayout vip2blayout = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            vip2blayout.setSelected(true);
            LinearLayout vip3blayout = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            vip3blayout.setSelected(false);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_check);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            return;
        }
        LinearLayout vipLayout3 = (LinearLayout) findViewCached(ViewIds.vipLayout3);
        if (Objects.equals(view, vipLayout3)) {
            curVipType = "月度会员";
            TextView openVip = (TextView) findViewCached(ViewIds.openVip);
            StringBuilder ubuilder = new StringBuilder();
            TextView price3 = (TextView) findViewCached(ViewIds.price3);
            openVip.setText(ubuilder.append(price3.getText()).append("  开通VIP").toString());
            LinearLayout vip1blayout = (LinearLayout) findViewCached(ViewIds.vipLayout1);
            vip1blayout.setSelected(false);
            LinearLayout vip2blayout = (LinearLayout) findViewCached(ViewIds.vipLayout2);
            vip2blayout.setSelected(false);
            LinearLayout vip3blayout = (LinearLayout) findViewCached(ViewIds.vipLayout3);
            vip3blayout.setSelected(true);
            ((LinearLayout) findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_check);
            return;
        }
        // The buy button is ignored for existing VIPs. Otherwise it reads the price for curVipType
        // and sends it to the chosen payment method.
        TextView openVip = (TextView) findViewCached(ViewIds.openVip);
        if (Objects.equals(view, openVip)) {
            if (UserSession.getInstance().isVip()) {
                showInfoTip(findViewCached(ViewIds.topBar), "您已经是会员了");
                return;
            }
            // A null or empty price shows the load-failure tip. getCurVipPrice returns "0" when
            // nothing matches, so it is never empty here.
            String price = getCurVipPrice();
            if (price != null && price.length() != 0) {
                // The price must be a whole-number string; a value such as "9.9" makes parseInt
                // throw NumberFormatException.
                int intPrice = Integer.parseInt(price);
                if (wechatSelected) {
                    // WeChat Pay takes the amount in cents
                    payWithWechat(intPrice * 100);
                    return;
                } else {
                    payWithAli(intPrice);
                    return;
                }
            }
            showFailTip(findViewCached(ViewIds.topBar), "会员数据加载失败");
            return;
        }
        TextView privacy = (TextView) findViewCached(ViewIds.privacy);
        if (Objects.equals(view, privacy)) {
            // Opens the privacy screen with the argument 2.
            PrivacyActivity.launcher.startActivity(this, 2);
            return;
        }
        ImageView feedBack = (ImageView) findViewCached(ViewIds.feedback);
        // Opens the feedback screen through Anko, passing no extras.
        if (Objects.equals(view, feedBack)) {
            AnkoInternals.internalStartActivity(this, VipFeedbackActivity.class, new Pair[0]);
        }
    }

    /**
     * Returns the view for id, creating the cache on first use and filling it with findViewById on
     * a miss. A null lookup is stored as null, so it is looked up again next time.
     */
    public View findViewCached(final int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Raw map from view id to View; it is created lazily by findViewCached and used only there.
     */
    private HashMap viewCache;
}

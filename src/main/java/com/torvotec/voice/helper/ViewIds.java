package com.torvotec.voice.helper;

/**
 * The view ids the screens look up, as the generated R.id values.
 */
public final class ViewIds {
    /**
     * Holds constants only; no instances.
     */
    private ViewIds() {
    }

    /**
     * Each field mirrors the R.id entry of the same name. Renaming or removing an id in a layout
     * breaks the build here until this list follows.
     */
    public static final int adContainer = R.id.adContainer;
    public static final int addImg = R.id.addImg;
    /**
     * Kept in alphabetical order; add new ids in place so the list stays easy to scan.
     */
    public static final int agree = R.id.agree;
    public static final int agreeLayout = R.id.agreeLayout;
    public static final int audioButton = R.id.audioButton;
    public static final int bannerView = R.id.bannerView;
    public static final int changePassword = R.id.changePassword;
    public static final int compressButton = R.id.compressButton;
    public static final int contact = R.id.contact;
    public static final int content = R.id.content;
    public static final int continueVip = R.id.continueVip;
    public static final int cropButton = R.id.cropButton;
    public static final int deleteAccount = R.id.deleteAccount;
    public static final int deleteImg1 = R.id.deleteImg1;
    public static final int deleteImg2 = R.id.deleteImg2;
    public static final int deleteImg3 = R.id.deleteImg3;
    /**
     * etAccount and et_account are two separate ids, as are etPassword and et_password; the
     * spelling picks which view is found.
     */
    public static final int etAccount = R.id.etAccount;
    public static final int etPassword = R.id.etPassword;
    public static final int et_account = R.id.et_account;
    public static final int et_password = R.id.et_password;
    public static final int et_password1 = R.id.et_password1;
    public static final int et_password2 = R.id.et_password2;
    public static final int feedback = R.id.feedback;
    public static final int fl_container = R.id.fl_container;
    public static final int img1 = R.id.img1;
    public static final int img1Layout = R.id.img1Layout;
    public static final int img2 = R.id.img2;
    public static final int img2Layout = R.id.img2Layout;
    public static final int img3 = R.id.img3;
    public static final int img3Layout = R.id.img3Layout;
    public static final int iv_vip = R.id.iv_vip;
    public static final int limitDayLayout = R.id.limitDayLayout;
    public static final int loginBtn = R.id.loginBtn;
    public static final int logout = R.id.logout;
    public static final int name1 = R.id.name1;
    public static final int name2 = R.id.name2;
    public static final int name3 = R.id.name3;
    public static final int nick = R.id.nick;
    public static final int openVip = R.id.openVip;
    public static final int originalPrice1 = R.id.originalPrice1;
    public static final int originalPrice2 = R.id.originalPrice2;
    public static final int originalPrice3 = R.id.originalPrice3;
    public static final int pager = R.id.pager;
    /**
     * The suffix of password1Op and password2Op is part of the id name and must match the layout
     * exactly.
     */
    public static final int password1Op = R.id.password1Op;
    public static final int password2Op = R.id.password2Op;
    public static final int passwordOp = R.id.passwordOp;
    public static final int payAli = R.id.payAli;
    public static final int payWechat = R.id.payWechat;
    public static final int price1 = R.id.price1;
    public static final int price2 = R.id.price2;
    public static final int price3 = R.id.price3;
    public static final int privacy = R.id.privacy;
    public static final int privacyPolicy = R.id.privacyPolicy;
    public static final int recordButton = R.id.recordButton;
    public static final int recycler_mine = R.id.recycler_mine;
    public static final int registerBtn = R.id.registerBtn;
    public static final int splicingButton = R.id.splicingButton;
    public static final int submitButton = R.id.submitButton;
    public static final int tabSegment = R.id.tabSegment;
    public static final int textButton = R.id.textButton;
    /**
     * topBar and topbar differ only in case, yet they are two separate ids; Android resource names
     * are case sensitive.
     */
    public static final int topBar = R.id.topBar;
    public static final int topbar = R.id.topbar;
    public static final int tv_app_version = R.id.tv_app_version;
    public static final int tv_audio_name = R.id.tv_audio_name;
    public static final int tv_audio_name1 = R.id.tv_audio_name1;
    public static final int tv_audio_name2 = R.id.tv_audio_name2;
    public static final int tv_customer_service = R.id.tv_customer_service;
    public static final int tv_personal = R.id.tv_personal;
    public static final int tv_service_des = R.id.tv_service_des;
    public static final int tv_submit = R.id.tv_submit;
    public static final int userAgreement = R.id.userAgreement;
    public static final int username = R.id.username;
    public static final int vipAvailableDays = R.id.vipAvailableDays;
    public static final int vipLayout1 = R.id.vipLayout1;
    public static final int vipLayout2 = R.id.vipLayout2;
    public static final int vipLayout3 = R.id.vipLayout3;
    public static final int vipState = R.id.vipState;
    public static final int vipType = R.id.vipType;
    public static final int webView = R.id.webView;
    public static final int wechatLogin = R.id.wechatLogin;
}

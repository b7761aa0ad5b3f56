/*
 * Maps between membership names and the numeric string codes used for them. vipLevelCode knows
 * three names and falls back to "1". vipLevelName covers codes "0" to "6" and returns "未开通会员" for
 * anything else, including null.
 */
package com.torvotec.voice.helper.auth;

import android.text.TextUtils;

public class VipTypes {

    /**
     * Empty, null and unknown names all give "1", the same code as "月度会员". For those inputs,
     * vipLevelName does not return the original name.
     */
    public static String vipLevelCode(String name) {
        if(TextUtils.isEmpty(name)) {
            return "1";
        } else if(name.equals("永久会员")) {
            return "0";
        } else if(name.equals("年度会员")) {
            return "4";
        } else if(name.equals("月度会员")) {
            return "1";
        } else {
            return "1";
        }
    }

    public static String vipLevelName(String code) {
        if("0".equals(code)) {
            return "永久会员";
        } else if("1".equals(code)) {
            return "月度会员";
        } else if("2".equals(code)) {
            return "季度会员";
        } else if("3".equals(code)) {
            return "6个月会员";
        } else if("4".equals(code)) {
            return "年度会员";
        } else if("5".equals(code)) {
            return "2年会员";
        } else if("6".equals(code)) {
            return "3年会员";
        } else {
            return "未开通会员";
        }
    }
}

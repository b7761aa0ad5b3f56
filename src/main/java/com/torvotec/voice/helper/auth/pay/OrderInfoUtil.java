package com.torvotec.voice.helper.auth.pay;

import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the app-payment order string: the request parameters, their URL-encoded form and the RSA
 * signature over them (parameters sorted by key, values unencoded).
 */
public final class OrderInfoUtil {

    private OrderInfoUtil() {
    }

    /**
     * @param body        order description (the app passes its package name)
     * @param totalAmount price in yuan
     */
    public static Map<String, String> buildOrder(String appId, boolean rsa2, String body,
                                                 String totalAmount, String subject, String outTradeNo) {
        // LinkedHashMap keeps these fields in insertion order, so the biz_content JSON always
        // lists them in this order. The signature covers that exact string.
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("timeout_express", "30m");
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("total_amount", totalAmount);
        biz.put("subject", subject);
        biz.put("body", body);
        biz.put("out_trade_no", outTradeNo);

        // TreeMap keeps the keys sorted, the same order join() writes them in.
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("biz_content", new GsonBuilder().disableHtmlEscaping().create().toJson(biz));
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Device clock in the default time zone, formatted as "yyyy-MM-dd HH:mm:ss".
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        return params;
    }

    /** key=encodedValue pairs joined with '&', in key order. */
    public static String buildOrderParam(Map<String, String> params) {
        return join(params, true);
    }

    /** "sign=" plus the URL-encoded signature of the sorted, unencoded pairs. */
    public static String getSign(Map<String, String> params, String privateKey, boolean rsa2) {
        String sign = RsaSigner.sign(join(params, false), privateKey, rsa2);
        // A null signature still yields a parameter: a bare "sign=".
        return "sign=" + (sign == null ? "" : encode(sign));
    }

    private static String join(Map<String, String> params, boolean encodeValues) {
        StringBuilder builder = new StringBuilder();
        // Copying into a TreeMap sorts the keys whatever map is passed in, so a HashMap and a
        // LinkedHashMap give the same string.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // A null value is written as "key=", never as "key=null".
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(encodeValues ? encode(value) : value);
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}

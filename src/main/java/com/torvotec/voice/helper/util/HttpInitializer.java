package com.torvotec.voice.helper.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.ssl.HttpsUtils;

import okhttp3.OkHttpClient;

public class HttpInitializer {

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();


    public static void initHttp(Application application) {
        final String COOKIE_NAME = "RxHttpCookie";

        // If getExternalCacheDir() returns null, this File resolves to the bare folder name.
        File cacheDirectory = new File(application.getExternalCacheDir(), COOKIE_NAME);

        //信任证书
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
        //创建OkHttpClient对象.
        OkHttpClient build = new OkHttpClient.Builder()
                //cookie持久化
                .cookieJar(new CookieStore(cacheDirectory))
                //Time out setting
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                //证书信任: Https
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .build();
        // RxHttp uses the client passed here: cookies stored under cacheDirectory, with 10-second
        // connect, read and write timeouts.
        RxHttp.init(build);

        RxHttp.setDebug(true, true);

        // The cache is capped at 100000 bytes. The network is tried first, and the cache is read
        // only when the request fails.
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"), 100000L, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // "time" is left out of cache keys, so requests that differ only in that parameter share
        // one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }

}

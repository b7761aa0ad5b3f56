package com.torvotec.voice.helper.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import k.f.b.b;
import k.f.i.r;
import k.f.l.a;

import okhttp3.OkHttpClient;

public class HttpInitializer {

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();


    public static void initHttp(Application application) {
        final String COOKIE_NAME = "RxHttpCookie";

        File cacheDirectory = new File(application.getExternalCacheDir(), COOKIE_NAME);

        //信任证书
        a.c sslParams =  a.c();
        //创建OkHttpClient对象.
        OkHttpClient build = new OkHttpClient.Builder()
                //cookie持久化
                .cookieJar(new k.f.e.a(cacheDirectory))
                //Time out setting
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                //证书信任: Https
                .sslSocketFactory(sslParams.a, sslParams.b)
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .build();
        r.o(build);

        r.r(true, true);

        k.e_2.h(new File(application.getExternalCacheDir(), "RxHttpCache"), 100000L, b.REQUEST_NETWORK_FAILED_READ_CACHE);
        k.e_2.j("time");
    }

}

package com.renmevik.golden.sentence.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

public class NetworkConfig {

    /** The backend the relative request URLs go to; tests point RxHttpPlugins.setDomain at their own server. */
    public static final String BASE_URL = "http://localhost:8080/";

    /**
     * This client has no cookie jar and no timeouts set, so it is separate from the one configured
     * in setup.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .build();

    public static void setup(Application application) {
        //设置OkHttpClient数
        File cookie = new File(application.getExternalCacheDir(), "RxHttpCookie");
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cookie))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        // The client built above with the cookie jar and 10-second timeouts is passed to RxHttp.init
        // here; it has no effect on requests until this call runs.
        RxHttp.init(client);
        RxHttpPlugins.setDomain(BASE_URL);

        RxHttp.setDebug(true, true);

        //缓存设置
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"), 100_000,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);

        // The string "time" is passed to setExcludeCacheKeys as it stands.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}

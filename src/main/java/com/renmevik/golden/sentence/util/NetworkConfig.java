package com.renmevik.golden.sentence.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.i0;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.param.s;

public class NetworkConfig {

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
                .cookieJar(new rxhttp.j0.d.a(cookie))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        // The client built above with the cookie jar and 10-second timeouts is passed to s.q here;
        // it has no effect on requests until this call runs.
        s.q(client);

        s.t(true, true);

        //缓存设置
        i0.h(new File(application.getExternalCacheDir(), "RxHttpCache"), 100_000,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);

        // The string "time" is passed to i0.j as it stands.
        i0.j("time");
    }
}

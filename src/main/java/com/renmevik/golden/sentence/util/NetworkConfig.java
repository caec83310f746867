/*
 * Sets up app-wide RxHttp networking: an OkHttpClient with a file-backed cookie store and
 * 10-second timeouts, the base domain for relative URLs, debug logging and a disk cache. setup has
 * to run before the first RxHttp request for these settings to apply to it.
 */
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

    public static void setup(Application application) {
        //设置OkHttpClient数
        File cookie = new File(application.getExternalCacheDir(), "RxHttpCookie");
        // Cookies are kept in the RxHttpCookie file under the external cache directory.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cookie))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        RxHttp.init(client);
        RxHttpPlugins.setDomain(BASE_URL);

        RxHttp.setDebug(true, true);

        //缓存设置
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"), 100_000,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);

        // The cache in RxHttpCache is read only when the network request fails, and the "time"
        // parameter is left out of cache keys, so requests that differ only in it share one entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}

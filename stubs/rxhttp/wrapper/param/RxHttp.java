// Stand-in for RxHttp (not served): form posts and gets on OkHttp, replies parsed by Gson into RxJava3 Observables.
package rxhttp.wrapper.param;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.parse.SimpleParser;

/** One request: relative URLs go to RxHttpPlugins' domain; the Observables run on the IO scheduler. */
public class RxHttp {
    private static OkHttpClient client = new OkHttpClient();
    private static boolean debug, segmentPrint;

    private final String method;
    private final String url;
    private final Request.Builder request = new Request.Builder();
    private final List<String[]> params = new ArrayList<>();
    private final List<Object[]> files = new ArrayList<>();

    private RxHttp(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Logs each request and reply; segmentPrint splits long replies into lines Logcat keeps. */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
        RxHttp.segmentPrint = segmentPrint;
    }

    public static RxHttp postForm(String url) {
        return new RxHttp("POST", url);
    }

    public static RxHttp get(String url) {
        return new RxHttp("GET", url);
    }

    /** A null value is not sent. */
    public RxHttp add(String key, Object value) {
        if (value != null) params.add(new String[]{key, String.valueOf(value)});
        return this;
    }

    public RxHttp addHeader(String key, String value) {
        request.addHeader(key, value);
        return this;
    }

    /** Sends the form as multipart with the file under key. */
    public RxHttp addFile(String key, File file) {
        files.add(new Object[]{key, file});
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<>(type));
    }

    public <T> Observable<T> asParser(SimpleParser<T> parser) {
        return Observable.fromCallable(() -> parser.onParse(execute())).subscribeOn(Schedulers.io());
    }

    private Request buildRequest() {
        boolean absolute = url.startsWith("http://") || url.startsWith("https://");
        HttpUrl.Builder httpUrl = HttpUrl.get(absolute ? url : RxHttpPlugins.getDomain() + url).newBuilder();
        RequestBody body = null;
        if ("GET".equals(method)) {
            for (String[] param : params) httpUrl.addQueryParameter(param[0], param[1]);
        } else if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : params) form.add(param[0], param[1]);
            body = form.build();
        } else {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] param : params) form.addFormDataPart(param[0], param[1]);
            for (Object[] file : files) {
                File f = (File) file[1];
                form.addFormDataPart((String) file[0], f.getName(),
                        RequestBody.create(f, MediaType.parse("application/octet-stream")));
            }
            body = form.build();
        }
        return request.url(httpUrl.build()).method(method, body).build();
    }

    /** A failed connection falls back to the cached reply, if RxHttpPlugins keeps one. */
    private String execute() throws IOException {
        Request call = buildRequest();
        String cacheKey = RxHttpPlugins.cacheKey(method, url, params);
        log("--> " + method + " " + call.url() + " " + params.size() + " params");
        Response response;
        try {
            response = client.newCall(call).execute();
        } catch (IOException e) {
            String cached = RxHttpPlugins.readCache(cacheKey);
            log("<-- " + e + (cached == null ? "" : ", from cache: " + cached));
            if (cached == null) throw e;
            return cached;
        }
        try (ResponseBody body = response.body()) {
            String text = body == null ? "" : body.string();
            log("<-- " + response.code() + " " + call.url() + " " + text);
            // A reply outside 2xx throws a plain IOException carrying the code and URL in this
            // stub, unlike RxHttp, which throws its own HttpStatusCodeException.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + call.url());
            RxHttpPlugins.writeCache(cacheKey, text);
            return text;
        }
    }

    private static void log(String text) {
        if (!debug) return;
        int step = segmentPrint ? 3000 : Math.max(text.length(), 1);
        for (int i = 0; i < text.length(); i += step) {
            Log.d("RxHttp", text.substring(i, Math.min(text.length(), i + step)));
        }
    }
}

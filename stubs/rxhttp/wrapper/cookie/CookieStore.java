// Stand-in for RxHttp's CookieStore (not served): an OkHttp cookie jar kept in memory and in a folder, one file per host.
package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {
    private final File directory;
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public CookieStore(File directory) {
        this.directory = directory;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        List<Cookie> kept = load(url);
        for (Cookie cookie : list) {
            kept.removeIf(old -> old.name().equals(cookie.name()) && old.path().equals(cookie.path()));
            kept.add(cookie);
        }
        StringBuilder lines = new StringBuilder();
        for (Cookie cookie : kept) if (cookie.persistent()) lines.append(cookie).append('\n');
        try {
            if (directory.isDirectory() || directory.mkdirs()) {
                Files.write(new File(directory, url.host()).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
            // The cookies stay in memory.
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> kept = load(url);
        kept.removeIf(cookie -> cookie.expiresAt() < System.currentTimeMillis());
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : kept) if (cookie.matches(url)) matching.add(cookie);
        return matching;
    }

    private List<Cookie> load(HttpUrl url) {
        List<Cookie> kept = cookies.get(url.host());
        if (kept != null) return kept;
        kept = new ArrayList<>();
        File file = new File(directory, url.host());
        try {
            if (file.isFile()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    Cookie cookie = Cookie.parse(url, line);
                    if (cookie != null) kept.add(cookie);
                }
            }
        } catch (IOException ignored) {
            // Start with none.
        }
        cookies.put(url.host(), kept);
        return kept;
    }
}

// Stand-in for RxHttpPlugins (not served): the default domain and the reply cache RxHttp reads.
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {
    private static String domain = "";
    private static File cacheDir;
    private static long cacheMaxSize;
    private static final Set<String> excludeCacheKeys = new HashSet<>();

    private RxHttpPlugins() {
    }

    /** The base URL relative request URLs are resolved against, ending in a slash. */
    public static void setDomain(String url) {
        domain = url.endsWith("/") ? url : url + "/";
    }

    public static String getDomain() {
        return domain;
    }

    /** Only REQUEST_NETWORK_FAILED_READ_CACHE exists: replies are kept and read when the network fails. */
    public static void setCache(File directory, long maxSize, CacheMode cacheMode) {
        // The cacheMode argument is ignored here, while RxHttpPlugins keeps it as the default mode
        // for requests.
        cacheDir = directory;
        cacheMaxSize = maxSize;
    }

    /** Parameters that differ on every call (such as a timestamp) and so are left out of the cache key. */
    public static void setExcludeCacheKeys(String... keys) {
        excludeCacheKeys.clear();
        excludeCacheKeys.addAll(Arrays.asList(keys));
    }

    public static String cacheKey(String method, String url, List<String[]> params) {
        StringBuilder key = new StringBuilder(method).append(' ').append(url);
        for (String[] param : params) {
            if (!excludeCacheKeys.contains(param[0])) key.append('&').append(param[0]).append('=').append(param[1]);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized String readCache(String key) {
        File file = cacheDir == null ? null : new File(cacheDir, key);
        try {
            return file != null && file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Past the size limit the oldest replies are dropped. */
    public static synchronized void writeCache(String key, String body) {
        if (cacheDir == null || (!cacheDir.isDirectory() && !cacheDir.mkdirs())) return;
        try {
            Files.write(new File(cacheDir, key).toPath(), body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        File[] files = cacheDir.listFiles();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File file : files) size += file.length();
        for (int i = 0; size > cacheMaxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}

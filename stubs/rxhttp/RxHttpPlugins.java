// Stand-in for the RxHttp library's cache settings: a folder of answers keyed by request, used when
// the network fails (mode REQUEST_NETWORK_FAILED_READ_CACHE).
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
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {

    private static File dir;
    private static long maxSize;
    private static CacheMode mode;
    private static final Set<String> ignoredKeys = new HashSet<>();

    private RxHttpPlugins() {
    }

    /** Keeps answers in folder, at most maxSize bytes in all, used as mode says. */
    public static synchronized void setCache(File folder, long maxSize, CacheMode mode) {
        dir = folder;
        RxHttpPlugins.maxSize = maxSize;
        RxHttpPlugins.mode = mode;
    }

    /** Fields with these names (e.g. a time stamp) do not count when matching a cached answer. */
    public static synchronized void setExcludeCacheKeys(String... keys) {
        ignoredKeys.addAll(Arrays.asList(keys));
    }

    /** The cached answer to this request, or null (used by RxHttpFormParam when the network fails). */
    public static synchronized String read(String method, String url, Map<String, String> fields) {
        File file = file(method, url, fields);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores a good answer to this request (used by RxHttpFormParam). */
    public static synchronized void write(String method, String url, Map<String, String> fields, String body) {
        File file = file(method, url, fields);
        if (file == null) {
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxSize) {
            return;
        }
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            Files.write(file.toPath(), bytes);
            trim();
        } catch (IOException ignored) {
            // A cache that cannot be written only means no fallback later.
        }
    }

    private static File file(String method, String url, Map<String, String> fields) {
        if (dir == null || mode != CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) {
            return null;
        }
        Map<String, String> kept = new TreeMap<>(fields);
        kept.keySet().removeAll(ignoredKeys);
        String key = method + " " + url + " " + kept;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the oldest answers until the folder fits in maxSize. */
    private static void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}

// Stand-in for the RxHttp library's entry point (called as k.f.i.r): starts form POST and GET
// requests, holds the OkHttp client and the debug flags, and knows the app's server address.
package k.f.i;

import okhttp3.OkHttpClient;

public final class r {

    private static OkHttpClient client;
    static volatile boolean debug;
    static volatile boolean logBodies;

    private r() {
    }

    /** Starts a form POST to path (relative paths go to {@link #serverUrl()}). */
    public static t p(String path) {
        return new t("POST", path);
    }

    /** Starts a GET to path; fields added with {@code s} go into the query. */
    public static t k(String path) {
        return new t("GET", path);
    }

    /** Sets the OkHttp client every later request goes through. */
    public static synchronized void o(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            throw new IllegalArgumentException("client == null");
        }
        client = okHttpClient;
    }

    /** debug: log each request and its status; bodies: also log the response body. */
    public static void r(boolean debug, boolean bodies) {
        r.debug = debug;
        r.logBodies = bodies;
    }

    /**
     * The app's server address, always ending in '/': the system property voice.server.url,
     * or http://127.0.0.1:8080/ when it is not set.
     */
    public static String serverUrl() {
        String url = System.getProperty("voice.server.url", "http://127.0.0.1:8080/").trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /** The client given to o(...), or a default one before that. */
    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}

// Stand-in for the RxHttp library's entry point: starts form POST and GET requests, holds the
// OkHttp client and the debug flags, and knows the app's server address.
package rxhttp.wrapper.param;

import okhttp3.OkHttpClient;

public final class RxHttp {

    private static OkHttpClient client;
    static volatile boolean debug;
    static volatile boolean logBodies;

    private RxHttp() {
    }

    /** Starts a form POST to path (relative paths go to {@link #serverUrl()}). */
    public static RxHttpFormParam postForm(String path) {
        return new RxHttpFormParam("POST", path);
    }

    /** Starts a GET to path; fields added with {@code add} go into the query. */
    public static RxHttpFormParam get(String path) {
        return new RxHttpFormParam("GET", path);
    }

    /** Sets the OkHttp client every later request goes through. */
    public static synchronized void init(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            throw new IllegalArgumentException("client == null");
        }
        client = okHttpClient;
    }

    /** debug: log each request and its status; segmentPrint: also log the whole response body. */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
        // In RxHttp, segmentPrint splits long log output into pieces; here it instead turns
        // logging of response bodies on.
        RxHttp.logBodies = segmentPrint;
    }

    /**
     * The app's server address, always ending in '/': the system property voice.server.url,
     * or http://127.0.0.1:8080/ when it is not set.
     */
    public static String serverUrl() {
        String url = System.getProperty("voice.server.url", "http://127.0.0.1:8080/").trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /** The client given to init(...), or a default one before that. */
    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}

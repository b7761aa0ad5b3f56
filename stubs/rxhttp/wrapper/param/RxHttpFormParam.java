// Stand-in for the RxHttp library's request/param object: collects form fields and runs the request
// as an RxJava 3 Observable, the JSON answer parsed with Gson.
package rxhttp.wrapper.param;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import rxhttp.RxHttpPlugins;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RxHttpFormParam {

    private static final String TAG = "RxHttp";
    private static final Gson GSON = new Gson();

    private final String method;
    private final String path;
    private final Map<String, String> fields = new LinkedHashMap<>();

    RxHttpFormParam(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /** Adds a field (form field for POST, query parameter for GET); a null value is left out. */
    public RxHttpFormParam add(String key, Object value) {
        if (value != null) {
            fields.put(key, String.valueOf(value));
        }
        return this;
    }

    /**
     * The answer's JSON body parsed into type. The call runs on Schedulers.io() when subscribed;
     * a non-2xx status or a body that does not parse is an onError. When the network itself
     * fails and a cache is set (RxHttpPlugins), the last good answer to the same request is used.
     */
    public <T> Observable<T> asClass(final Class<T> type) {
        return Observable.fromCallable(() -> execute(type)).subscribeOn(Schedulers.io());
    }

    private <T> T execute(Class<T> type) throws IOException {
        String url = resolveUrl();
        String body;
        try {
            body = fetch(url);
        } catch (HttpStatusException e) {
            throw e;
        } catch (IOException e) {
            String cached = RxHttpPlugins.read(method, url, fields);
            if (cached == null) {
                throw e;
            }
            if (RxHttp.debug) {
                Log.d(TAG, method + " " + url + " failed (" + e + "), using cached answer");
            }
            return parse(cached, type);
        }
        T result = parse(body, type);
        RxHttpPlugins.write(method, url, fields, body);
        return result;
    }

    private String fetch(String url) throws IOException {
        Request.Builder builder = new Request.Builder();
        if ("GET".equals(method)) {
            HttpUrl parsed = HttpUrl.parse(url);
            if (parsed == null) {
                throw new IOException("Bad URL: " + url);
            }
            HttpUrl.Builder urlBuilder = parsed.newBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                urlBuilder.addQueryParameter(field.getKey(), field.getValue());
            }
            builder.url(urlBuilder.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                form.add(field.getKey(), field.getValue());
            }
            builder.url(url).post(form.build());
        }
        Request request = builder.build();
        if (RxHttp.debug) {
            Log.d(TAG, request.method() + " " + request.url() + " " + fields);
        }
        try (Response response = RxHttp.client().newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody == null ? "" : responseBody.string();
            if (RxHttp.debug) {
                Log.d(TAG, response.code() + " " + request.url() + (RxHttp.logBodies ? "\n" + text : ""));
            }
            if (!response.isSuccessful()) {
                throw new HttpStatusException(response.code(), request.url().toString());
            }
            return text;
        }
    }

    private String resolveUrl() {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String relative = path;
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return RxHttp.serverUrl() + relative;
    }

    private static <T> T parse(String body, Class<T> type) throws IOException {
        T value;
        try {
            value = GSON.fromJson(body, type);
        } catch (RuntimeException e) {
            throw new IOException("Cannot parse answer as " + type.getName(), e);
        }
        if (value == null) {
            throw new IOException("Empty answer, expected " + type.getName());
        }
        return value;
    }

    /** A non-2xx answer; never replaced by a cached one. */
    static final class HttpStatusException extends IOException {
        HttpStatusException(int code, String url) {
            super("HTTP " + code + " from " + url);
        }
    }
}

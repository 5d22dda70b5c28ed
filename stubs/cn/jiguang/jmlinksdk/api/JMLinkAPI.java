// Stand-in for the JMLink SDK (cn.jiguang.jmlinksdk.api.JMLinkAPI), doing its routing on the device.
// A link names its key by its first path segment (fjrb://app/news?id=1 has key "news"; a link without a
// path has none). router(uri) turns the query into params (first value per name), keeps them for
// getParams(), and calls the handler registered under the key, else the default handler. A link that no
// handler fits is kept (the latest one) until replay() delivers it (onSuccess); replay calls onFailed when
// no link waits or none fits yet.
package cn.jiguang.jmlinksdk.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JMLinkAPI {
    private static final JMLinkAPI INSTANCE = new JMLinkAPI();
    private final Map<String, JMLinkCallback> handlers = new HashMap<>();
    private JMLinkCallback defaultHandler;
    private Map<String, String> params = new HashMap<>();
    private Uri pending;
    private boolean debug;

    private JMLinkAPI() {}

    public static JMLinkAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        log("init");
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public void registerDefault(JMLinkCallback handler) {
        defaultHandler = handler;
    }

    public void register(String key, JMLinkCallback handler) {
        handlers.put(key, handler);
    }

    public void router(Uri uri) {
        Map<String, String> p = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) p.put(name, uri.getQueryParameter(name));
        params = p;
        JMLinkCallback h = handlerFor(uri);
        pending = h == null ? uri : null;
        log("router " + uri + (h == null ? " kept" : " delivered"));
        if (h != null) h.execute(p, uri);
    }

    public void replay(ReplayCallback callback) {
        if (pending != null && handlerFor(pending) != null) {
            router(pending);
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    private JMLinkCallback handlerFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        JMLinkCallback h = segments.isEmpty() ? null : handlers.get(segments.get(0));
        return h != null ? h : defaultHandler;
    }

    private void log(String msg) {
        if (debug) Log.d("JMLinkAPI", msg);
    }
}

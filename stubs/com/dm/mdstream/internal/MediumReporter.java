// Stand-in for the MdStream news SDK (com.dm.mdstream) and its content server: list requests are answered
// from the catalogue com/dm/mdstream/catalogue.json (recommend key -> news items), delivered on the main looper.
package com.dm.mdstream.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import com.dm.mdstream.MdStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediumReporter {
    private static final MediumReporter INSTANCE = new MediumReporter();
    private final ServiceProvider serviceProvider = new ServiceProvider();

    public static MediumReporter getInstance() { return INSTANCE; }

    public ServiceProvider getServiceProvider() { return serviceProvider; }

    public static final class ServiceProvider {
        /** Answers a JSON array of at most limit items of recommendKey, from offset. */
        public void streamingListData(String recommendKey, int offsetPlusValue, int limit, int offset,
                                      StCallback<String> callback) {
            MdStream sdk = MdStream.current();
            new Handler(Looper.getMainLooper()).post(() -> {
                String page;
                try {
                    page = answer(sdk, recommendKey, limit, offset);
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onResponse(page, offsetPlusValue);
            });
        }

        private static String answer(MdStream sdk, String key, int limit, int offset) throws IOException {
            if (sdk == null || TextUtils.isEmpty(sdk.appKey)) throw new IOException("MdStream is not built with an app key");
            if (sdk.loggable) Log.d("MdStream", "streamingListData " + key + " offset=" + offset + " limit=" + limit);
            try (InputStream in = MediumReporter.class.getResourceAsStream("/com/dm/mdstream/catalogue.json")) {
                JSONArray items = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONArray(key);
                JSONArray page = new JSONArray();
                for (int i = offset; items != null && i < items.length() && page.length() < limit; i++) page.put(items.get(i));
                return page.toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }
}

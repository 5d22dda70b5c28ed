// Stand-in for the MdStream news SDK (com.dm.mdstream): its builder; build() keeps the setup for later requests.
package com.dm.mdstream;

import android.app.Activity;
import android.content.Context;
import com.dm.mdstream.bridge.model.ShareChannel;
import com.dm.mdstream.internal.ShareCallBack;

public final class MdStream {
    private static MdStream current;
    public final Context context;
    public final String userId, appKey;
    public final boolean loggable;
    public final Class<? extends Activity> streamDetailsActivityClass;
    public final ShareChannel[] shareChannels;
    public final ShareCallBack shareCallBack;

    private MdStream(Builder b) {
        context = b.context.getApplicationContext();
        userId = b.userId;
        appKey = b.appKey;
        loggable = b.loggable;
        streamDetailsActivityClass = b.detailsClass;
        shareChannels = b.channels;
        shareCallBack = b.shareCallBack;
    }

    /** The setup of the last build(), or null before it. */
    public static MdStream current() { return current; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private Context context;
        private String userId, appKey;
        private boolean loggable;
        private Class<? extends Activity> detailsClass;
        private ShareChannel[] channels;
        private ShareCallBack shareCallBack;

        public Builder context(Context c) { context = c; return this; }
        public Builder userId(String id) { userId = id; return this; }
        public Builder loggable(boolean on) { loggable = on; return this; }
        public Builder appKey(String key) { appKey = key; return this; }
        public Builder streamDetailsActivityClass(Class<? extends Activity> c) { detailsClass = c; return this; }
        public Builder supportShareChannels(ShareChannel[] c) { channels = c; return this; }
        public Builder shareCallBack(ShareCallBack cb) { shareCallBack = cb; return this; }

        public MdStream build() { return current = new MdStream(this); }
    }
}

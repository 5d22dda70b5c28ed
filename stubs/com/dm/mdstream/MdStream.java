// Stand-in for the MdStream news SDK (com.dm.mdstream): its builder; build() keeps the setup for later requests.
package com.dm.mdstream;

import android.app.Activity;
import android.content.Context;
import com.dm.mdstream.bridge.model.ShareChannel;
import com.dm.mdstream.internal.ShareCallBack;

public final class MdStream {
    private static MdStream current;
    public final String appKey;
    public final boolean loggable;

    private MdStream(Builder b) {
        appKey = b.appKey;
        loggable = b.loggable;
    }

    /** The setup of the last build(), or null before it. */
    public static MdStream current() { return current; }

    public static Builder newBuilder() { return new Builder(); }

    /** Takes every value the SDK's builder takes; the stand-in keeps only what its requests read. */
    public static final class Builder {
        private String appKey;
        private boolean loggable;

        public Builder context(Context c) { return this; }
        public Builder userId(String id) { return this; }
        public Builder loggable(boolean on) { loggable = on; return this; }
        public Builder appKey(String key) { appKey = key; return this; }
        public Builder streamDetailsActivityClass(Class<? extends Activity> c) { return this; }
        public Builder supportShareChannels(ShareChannel[] c) { return this; }
        public Builder shareCallBack(ShareCallBack cb) { return this; }

        public MdStream build() { return current = new MdStream(this); }
    }
}

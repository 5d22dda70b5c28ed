// Stand-in for the JiGuang SDK's consent switch (cn.jiguang.api.utils.JCollectionAuth): setAuth keeps the
// user's consent flag on the device, in the shared preferences file "jcollection_auth" (boolean "auth").
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {
    private JCollectionAuth() {}

    public static void setAuth(Context context, boolean auth) {
        context.getSharedPreferences("jcollection_auth", Context.MODE_PRIVATE).edit().putBoolean("auth", auth).apply();
    }
}

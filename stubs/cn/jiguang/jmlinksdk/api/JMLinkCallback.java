// Stand-in for the JMLink SDK (cn.jiguang.jmlinksdk.api): the handler a routed link is delivered to.
package cn.jiguang.jmlinksdk.api;

import android.net.Uri;
import java.util.Map;

public interface JMLinkCallback {
    void execute(Map<String, String> params, Uri uri);
}

// Stand-in for the JMLink SDK (cn.jiguang.jmlinksdk.api): the answer of JMLinkAPI.replay.
package cn.jiguang.jmlinksdk.api;

public interface ReplayCallback {
    void onSuccess();

    void onFailed();
}

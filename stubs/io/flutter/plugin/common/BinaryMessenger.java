// Stand-in for the Flutter engine's Android embedding (io.flutter), which no registry here serves:
// one end of the in-process connection between the platform and Dart. Messages stay in process as
// MethodCalls, so no byte codec is involved.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Delivers the call to the handler set under the channel's name on the other end. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}

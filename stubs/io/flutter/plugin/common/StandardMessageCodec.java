// Stand-in for the Flutter engine's Android embedding (io.flutter), which no registry here serves:
// the codec a platform view factory names for its creation arguments. Arguments stay in process
// as objects, so it encodes nothing.
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}

// Stand-in for Flutter's StandardMessageCodec (io.flutter.plugin.common, not served): messages
// pass as Java objects, there being no wire to Dart.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}

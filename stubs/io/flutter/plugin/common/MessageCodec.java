// Stand-in for Flutter's MessageCodec (io.flutter.plugin.common, not served).
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}

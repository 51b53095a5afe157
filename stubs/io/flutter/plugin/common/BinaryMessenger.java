// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common, not served): channel name ->
// handler, and messages sent to the Dart side (kept, since no Dart runs).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface TaskQueue {
    }

    void setMessageHandler(String channel, Object handler);

    Object getMessageHandler(String channel);

    void send(String channel, Object message);
}

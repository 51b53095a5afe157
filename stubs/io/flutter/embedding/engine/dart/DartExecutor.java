// Stand-in for Flutter's DartExecutor (io.flutter.embedding.engine.dart, not served): the
// BinaryMessenger of the engine. It keeps the channel handlers registered on it and the messages
// sent towards Dart (there is no Dart isolate to receive them).
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();
    private final List<Object[]> sent = new ArrayList<>();

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public Object getMessageHandler(String channel) {
        return handlers.get(channel);
    }

    @Override
    public void send(String channel, Object message) {
        sent.add(new Object[]{channel, message});
    }

    /** Messages sent towards Dart, each {channel, message}. */
    public List<Object[]> getSentMessages() {
        return sent;
    }

    void clear() {
        handlers.clear();
    }

    public void onDestroy() {
        clear();
    }
}

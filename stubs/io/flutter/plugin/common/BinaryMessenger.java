// Stand-in for the engine's binary messenger. No Dart runs here: a message sent on a channel is
// handed, in process, to the handler set on that channel, and a channel without one replies null.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    public interface Reply {
        void reply(Object reply);
    }

    private final Map<String, MessageHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, Object message, Reply callback) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) {
            callback.reply(null);
        } else {
            // Flutter's own messenger instead sends the message to the Dart side and replies
            // later.
            handler.onMessage(message, callback);
        }
    }
}

/*
 * Connects one HostApi implementation and one Dart-side listener through per-method channels named
 * PREFIX, then HostApi. or FlutterApi., then the method. Host calls are unpacked from the message
 * list, dispatched by method name and always answered. Outgoing calls wrap their single argument
 * in a list and turn the Dart answer into exactly one Reply callback.
 */
package api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Channel glue between the Dart side and WifiConfigPlugin. A message is the list of a call's
 * arguments; a host reply is [null] on success or [error class, error message] on failure.
 */
public class WifiConfigApi {
  public static final String PREFIX = "dev.flutter.pigeon.WifiConfigApi.";

  public interface Reply {
    void success();

    void error(@NonNull Throwable error);
  }

  public interface HostApi {
    void configure(@NonNull String address, @NonNull String ssid, @NonNull String password);

    void disconnect();

    void setTimeout(@NonNull Long timeout);

    /** Sets a handler per method on the messenger, or clears them for a null api. */
    static void setUp(@NonNull BinaryMessenger messenger, @Nullable HostApi api) {
      String[] methods = {"configure", "disconnect", "setTimeout"};
      for (String method : methods) {
        String channel = PREFIX + "HostApi." + method;
        // A null api clears all three channels, so the same call both registers and unregisters.
        if (api == null) {
          messenger.setMessageHandler(channel, null);
          continue;
        }
        // Each handler captures its own loop value of method, so the switch below picks the call
        // for that channel.
        messenger.setMessageHandler(channel, (message, reply) -> {
          List<Object> args = (List<Object>) message;
          ArrayList<Object> wrapped = new ArrayList<>();
          try {
            switch (method) {
              case "configure":
                api.configure((String) args.get(0), (String) args.get(1), (String) args.get(2));
                break;
              case "disconnect":
                api.disconnect();
                break;
              // Only three channel names are registered, so anything other than configure or
              // disconnect is setTimeout.
              default:
                api.setTimeout(((Number) args.get(0)).longValue());
            }
            wrapped.add(null);
          } catch (RuntimeException e) {
            wrapped.add(e.getClass().getName());
            wrapped.add(e.getMessage());
          }
          reply.reply(wrapped);
        });
      }
    }
  }

  public static class FlutterApi {
    private final BinaryMessenger messenger;

    public FlutterApi(@NonNull BinaryMessenger messenger) {
      this.messenger = messenger;
    }

    public void onConfigResult(@NonNull Long result, @NonNull Reply reply) {
      send("onConfigResult", result, reply);
    }

    public void onConnectionChanged(@NonNull Boolean connected, @NonNull Reply reply) {
      send("onConnectionChanged", connected, reply);
    }

    private void send(String method, Object arg, Reply reply) {
      String channel = PREFIX + "FlutterApi." + method;
      messenger.send(channel, Arrays.asList(arg), answer -> {
        // A null answer means nothing replied. [null] or an empty list counts as success, and a
        // longer list reports element 1 as the message.
        if (answer == null) {
          reply.error(new IllegalStateException("Unable to establish connection on channel: " + channel));
        } else if (((List<?>) answer).size() > 1) {
          reply.error(new IllegalStateException(String.valueOf(((List<?>) answer).get(1))));
        } else {
          reply.success();
        }
      });
    }
  }
}

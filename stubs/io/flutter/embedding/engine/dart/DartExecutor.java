// Stand-in for the engine's Dart executor: no Dart runs here; i() is its binary messenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger messenger = new BinaryMessenger();

    public BinaryMessenger i() {
        return messenger;
    }
}

// Stand-in for the Flutter engine: it holds only its Dart executor, j().
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * Unlike Flutter's engine, this constructor loads and starts nothing.
     */
    public FlutterEngine(Context context) {}

    public DartExecutor j() {
        return dartExecutor;
    }
}

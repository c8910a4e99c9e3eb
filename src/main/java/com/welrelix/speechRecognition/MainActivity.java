/*
 * After the default Flutter engine setup, creates a PluginHandler bound to this activity, keeps it
 * in pluginHandler and attaches it through the engine.
 */
package com.welrelix.speechRecognition;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import handler.PluginHandler;

public class MainActivity extends FlutterActivity {
    public PluginHandler pluginHandler;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        pluginHandler = new PluginHandler(this);

        pluginHandler.attach(flutterEngine.j().i());
    }
}

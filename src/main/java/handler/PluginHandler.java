/*
 * Holds the activity and, on each attach, replaces wifiConfigPlugin with a new instance given an
 * object built from the application context and the messenger.
 */
package handler;

import android.app.Activity;

import bluetooth.plugin.WifiConfigPlugin;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Attaches the app's own plug-ins to the engine's messenger.
 */
public class PluginHandler {
    public final Activity activity;

    public WifiConfigPlugin wifiConfigPlugin;

    public PluginHandler(Activity activity) {
        this.activity = activity;
    }

    public void attach(BinaryMessenger messenger) {
        wifiConfigPlugin = new WifiConfigPlugin();
        wifiConfigPlugin.i(new x2.a_2.b_2(activity.getApplicationContext(), messenger));
    }
}

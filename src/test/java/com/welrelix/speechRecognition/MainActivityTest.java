/*
 * Builds MainActivity under Robolectric and sends a setTimeout message on the Wi-Fi config channel
 * through the engine's messenger. That messenger hands the message straight to the handler the
 * plug-in registered, so the reply arrives before send returns. The test then checks that the
 * plug-in stored the timeout and set up its Flutter-side API.
 */
package com.welrelix.speechRecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.WifiConfigApi;

/** The app starts, and the set-up plug-in answers on the engine's messenger. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startAttachesWifiConfigPluginToTheMessenger() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("com.welrelix.speechRecognition", activity.getPackageName());
        // j() is the engine's Dart executor, and i() is that executor's messenger.
        BinaryMessenger messenger = activity.getFlutterEngine().j().i();

        List<Object> replies = new ArrayList<>();
        messenger.send(WifiConfigApi.PREFIX + "HostApi.setTimeout", Arrays.asList(7L), replies::add);
        // Exactly one reply is expected: a list holding just null, for a call that returns
        // nothing.
        assertEquals(Arrays.asList(Arrays.asList((Object) null)), replies);
        assertNotNull(activity.pluginHandler.wifiConfigPlugin.flutterApi);
        assertEquals(7L, activity.pluginHandler.wifiConfigPlugin.timeoutSeconds);
    }
}

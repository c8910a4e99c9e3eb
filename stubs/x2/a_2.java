// Stand-in for the Flutter engine's plug-in interface: i(binding) attaches, o(binding) detaches.
package x2;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public interface a_2 {
    void i(b_2 binding);

    void o(b_2 binding);

    /** The plug-in's binding: a() the application context, b() the binary messenger. */
    class b_2 {
        private final Context applicationContext;
        private final BinaryMessenger messenger;

        public b_2(Context applicationContext, BinaryMessenger messenger) {
            this.applicationContext = applicationContext;
            this.messenger = messenger;
        }

        public Context a() {
            return applicationContext;
        }

        public BinaryMessenger b() {
            return messenger;
        }
    }
}

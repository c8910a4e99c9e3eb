// Stand-in for the Bluetooth LE set-up library's device status, parsed by e.b_2 from the device's
// status notification (layout at the top of e/b_2.java).
package g;

import java.util.Locale;

public class b_2 {
    public int opMode;
    public int staConnectionStatus;
    public String staBssid;
    public String staSsid;
    public String staPassword;
    public int softApSecurity;
    public int softApChannel;
    public int softApConnectionCount;
    public String softApSsid;
    public String softApPassword;

    /** A one-line summary of the status. */
    public String a() {
        return String.format(Locale.ENGLISH, "op mode = %d, sta status = %d, sta bssid = %s, sta ssid = %s, "
                        + "softap security = %d, softap channel = %d, softap connections = %d, softap ssid = %s",
                opMode, staConnectionStatus, staBssid, staSsid, softApSecurity, softApChannel,
                softApConnectionCount, softApSsid);
    }

    public int b() {
        return opMode;
    }

    public int c() {
        return softApConnectionCount;
    }

    public int d() {
        return softApChannel;
    }

    public String e() {
        return softApPassword;
    }

    public int f() {
        return softApSecurity;
    }

    public String g() {
        return softApSsid;
    }

    public String h() {
        return staBssid;
    }

    public int i() {
        return staConnectionStatus;
    }

    public String j() {
        return staPassword;
    }

    public String k() {
        return staSsid;
    }
}

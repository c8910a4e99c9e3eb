/*
 * Serializable holder of Wi-Fi settings for a station and a soft access point, with every field
 * public. Only opMode and the station fields have setters, so the soft AP fields stay at 0 or null
 * unless they are assigned directly. toString prints every field in one fixed English-locale
 * format.
 */
package ble.config;

import java.io.Serializable;
import java.util.Locale;

public class WifiConfig implements Serializable {

    public int opMode;

    public String staBssid;

    /**
     * Held as raw bytes rather than a String; the plugin fills it with the UTF-8 encoding of the
     * SSID.
     */
    public byte[] staSsid;

    public String staPassword;

    public int softapSecurity;

    public String softapSsid;

    public String softapPassword;

    public int softapChannel;

    public int softapMaxConnection;

    public int getOpMode() {
        return opMode;
    }

    public int getSoftapChannel() {
        return softapChannel;
    }

    public int getSoftapMaxConnection() {
        return softapMaxConnection;
    }

    public String getSoftapPassword() {
        return softapPassword;
    }

    public String getSoftapSsid() {
        return softapSsid;
    }

    public int getSoftapSecurity() {
        return softapSecurity;
    }

    public String getStaPassword() {
        return staPassword;
    }

    public byte[] getStaSsid() {
        return staSsid;
    }

    public void setOpMode(int opMode) {
        this.opMode = opMode;
    }

    public void setStaBssid(String staBssid) {
        this.staBssid = staBssid;
    }

    public void setStaPassword(String staPassword) {
        this.staPassword = staPassword;
    }

    public void setStaSsid(byte[] staSsid) {
        this.staSsid = staSsid;
    }

    @Override
    public String toString() {
        // staSsid is decoded with the platform default charset and printed as null when it is
        // absent; other null fields print as null through %s.
        return String.format(Locale.ENGLISH, "op mode = %d, sta bssid = %s, sta ssid = %s, sta password = %s, softap security = %d, softap ssid = %s, " +
                        "softap password = %s, softap channel = %d, softap max connection = %d",
                opMode, staBssid, staSsid == null ? null : new String(staSsid), staPassword, softapSecurity, softapSsid, softapPassword, softapChannel, softapMaxConnection);
    }
}

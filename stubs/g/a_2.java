// Stand-in type of the Bluetooth LE set-up library: a Wi-Fi scan result (type only).
package g;

public class a_2 {}

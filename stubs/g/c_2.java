// Stand-in type of the Bluetooth LE set-up library: a custom-data result (type only).
package g;

public class c_2 {}

/*
 * Serves host-channel calls that push Wi-Fi credentials to a device over Bluetooth LE, and reports
 * connection and configuration outcomes back through flutterApi. configure builds a WifiConfig and
 * either sends it at once when connected is set, or calls c() on the connection. gattCallback
 * keeps connected current, and the g() hook in bleCallback sends once a service and both
 * characteristics are present. Each send arms a main-looper timeout; the c() hook sets
 * configReceived, cancels that timeout and reports 1 or 0, while an expired timeout reports 2.
 * disconnect tears down this shared state.
 */
package bluetooth.plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import api.WifiConfigApi;
import ble.config.WifiConfig;

import g.c_2;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WifiConfigPlugin
 */
public class WifiConfigPlugin implements x2.a_2, WifiConfigApi.HostApi {

  /**
   * Declared from least to most verbose, so ordinal comparisons depend on this order; allLevels
   * returns a new array in the same order on each call.
   */
  public enum LogLevel {
    NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE;
    public static LogLevel[] allLevels() {
      return new LogLevel[]{NONE,ERROR,WARNING,INFO,DEBUG,VERBOSE};
    }
  }

  public Context context;

  public BluetoothAdapter bluetoothAdapter;

  public BluetoothManager bluetoothManager;

  public LogLevel logLevel = LogLevel.DEBUG;

  public x2.a_2.b_2 flutterPluginBinding;

  /**
   * Set and cleared by gattCallback and cleared by disconnect; configure reads it to choose
   * between sending at once and calling c() on the connection.
   */
  public boolean connected = false;

  public e.b_2 bleConnection;

  /**
   * Seconds to wait for a device result; it is multiplied by 1000 when the timeout is posted, so
   * the default of 60 gives 60000 ms.
   */
  public long timeoutSeconds = 60L;

  public Handler timeoutHandler;

  public Runnable timeoutRunnable;

  public WifiConfig wifiConfig = new WifiConfig();

  public WifiConfigApi.FlutterApi flutterApi;

  /**
   * Cleared before each send and set in the c() hook, so a timeout that fires after a result has
   * arrived reports nothing.
   */
  public boolean configReceived = false;

  /**
   * Calls d() and then a() on the connection before dropping it and resetting both flags. The
   * pending runnable is removed before the handler is nulled, so a stale timeout cannot report 2
   * after teardown.
   */
  @Override
  public void disconnect() {
    if (getConnection() != null) {
      getConnection().d();
      getConnection().a();
    }
    bleConnection = null;
    connected = false;
    configReceived = false;
    if (timeoutHandler != null) {
      timeoutHandler.removeCallbacks(timeoutRunnable);
    }
    timeoutHandler = null;
  }

  @Override
  public void setTimeout(@NonNull Long timeout) {
    timeoutSeconds = timeout;
  }


  /**
   * Registers this object as handler on the binding's b() value and builds flutterApi on the same
   * value. It takes the Context from a(); configure needs that Context, so this must run first.
   */
  @Override
  public void i(@NonNull x2.a_2.b_2 binding) {
    // 获取 Flutter 插件绑定
    logMessage(LogLevel.DEBUG, "onAttachedToEngine");
    flutterPluginBinding = binding;
    // 初始化通道
    WifiConfigApi.HostApi.setUp(flutterPluginBinding.b(), this);
    context = flutterPluginBinding.a();
    flutterApi = new WifiConfigApi.FlutterApi(flutterPluginBinding.b());
  }

  /**
   * Gets the adapter on first use and creates the connection only when none exists, registering
   * both callbacks on it; a later call reuses the existing connection.
   */
  @Override
  public void configure(@NonNull String address, @NonNull String ssid, @NonNull String password) {
    if (bluetoothAdapter == null) {
      logMessage(LogLevel.DEBUG, "initializing BluetoothAdapter");
      bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
      bluetoothAdapter = (bluetoothManager != null) ? bluetoothManager.getAdapter() : null;
    }
    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
    if (bleConnection == null) {
      bleConnection = new e.b_2(context, device);
      bleConnection.e(bleCallback);
      bleConnection.f(gattCallback);
    }

    // A fresh WifiConfig on each call keeps values from earlier calls out of this send; opMode is
    // always 1.
    wifiConfig = new WifiConfig();
    wifiConfig.setOpMode(1);
    // Surrounding quotes are removed before the SSID is encoded as UTF-8 bytes, so a quoted Home
    // becomes Home.
    ssid = stripQuotes(ssid);
    wifiConfig.setStaSsid(ssid.getBytes(StandardCharsets.UTF_8));
    wifiConfig.setStaBssid(ssid);
    wifiConfig.setStaPassword(password);
    // 如果已经连接，直接发送wifiConfig
    if (connected) {
      sendConfigWithTimeout();
      logMessage(LogLevel.DEBUG, "configure params");
    } else {
      // Otherwise c() is called on the connection; the g() hook later sends the wifiConfig stored
      // above.
      bleConnection.c();
    }
  }



  /**
   * Unregisters by passing null to setUp, then runs disconnect while the connection is still
   * referenced, and only after that clears the binding, the context and the Bluetooth fields.
   */
  @Override
  public void o(@NonNull x2.a_2.b_2 binding) {
    // 解绑 Flutter 插件绑定
    WifiConfigApi.HostApi.setUp(binding.b(), null);
    logMessage(LogLevel.DEBUG, "onDetachedFromEngine");
    disconnect();
    flutterPluginBinding = null;
    context = null;
    bluetoothAdapter = null;
    bluetoothManager = null;
  }

  public e.b_2 getConnection() {
    return bleConnection;
  }



  // 日志输出已停用，只保留级别判断
  public final void logMessage(LogLevel level, String message) {
    if (level.ordinal() > logLevel.ordinal()) {
      return;
    }
  }

  // 删除字符串两端的双引号
  public String stripQuotes(String text) {
    // Removes one pair of quotes only when the text both starts and ends with one; the greedy
    // group keeps any inner quotes. A lone quote character or unquoted text is returned unchanged.
    Pattern pattern = Pattern.compile("^\"(.*)\"$");
    Matcher matcher = pattern.matcher(text);
    if (matcher.find()) {
      return matcher.group(1);
    }
    return text;
  }

  // 发送wifiConfig
  public void sendConfigWithTimeout() {
    configReceived = false;
    if (timeoutHandler != null) 
    timeoutHandler.removeCallbacks(timeoutRunnable);
    timeoutRunnable = new Runnable() {
      @Override
      public void run() {
        if (!configReceived) {
          logMessage(LogLevel.DEBUG, "配置超时");
          flutterApi.onConfigResult(2L, statusListener);
        }
      }
    };
  // A main-looper handler, so the timeout check and its onConfigResult call run on the main
  // thread.
  timeoutHandler = new Handler(Looper.getMainLooper());
  timeoutHandler.postDelayed(timeoutRunnable, timeoutSeconds * 1000);
    getConnection().b(wifiConfig);
  }

  /**
   * Reply shared by every onConfigResult call; error only logs and success does nothing.
   */
  public final WifiConfigApi.Reply statusListener = new WifiConfigApi.Reply() {
    @Override
    public void error(@NonNull Throwable throwable) {
      logMessage(LogLevel.DEBUG,"Receive device status:");
    }

    @Override
    public void success() {}
  };

  public final e.a_2 bleCallback = new e.a_2() {
    @Override
    public void b(e.b_2 connection, int status, List<g.a_2> services) {}
  
  // Marks the config as received and cancels the timeout first, so a single send never reports
  // both a result and a timeout. It reports 1 when status is GATT_SUCCESS and 0 otherwise.
  @Override
  public void c(e.b_2 connection, int status, g.b_2 info) {
    super.c(connection, status, info);
    configReceived = true;
    if (timeoutHandler != null) {
      timeoutHandler.removeCallbacks(timeoutRunnable);
    }
    if (status == BluetoothGatt.GATT_SUCCESS) {
      int responseMode = info.b();
      if (responseMode == 1) {
        info.i();
        info.k();
        info.h();
        info.j();
      } else if (responseMode == 2) {
        info.f();
        info.c();
        info.g();
        info.e();
        info.d();
      }
    }
    // Posted to the main looper like the timeout, so each onConfigResult call in this class runs
    // on the main thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        logMessage(LogLevel.DEBUG, status == BluetoothGatt.GATT_SUCCESS ? "配置成功" : "配置失败");
        flutterApi.onConfigResult(status == BluetoothGatt.GATT_SUCCESS ? 1L : 0L, statusListener);
      }
    });
    logMessage(LogLevel.DEBUG, "Receive device status:" + status + ";info" + info.a());
  }

  @Override
  public void d(e.b_2 connection, int status, c_2 result) {}

  @Override
  public void e(e.b_2 connection, int status) {}

  @Override
  public boolean f(e.b_2 connection, int packetFlag, int payloadSize, byte[] data) {
    return false;
  }

    @Override
    public void g(e.b_2 connection, BluetoothGatt gatt, BluetoothGattService service,
                  BluetoothGattCharacteristic writeCharacteristic, BluetoothGattCharacteristic notifyCharacteristic) {
      // Disconnects the GATT and stops when the service or either characteristic is null. Only
      // with all three present does it register both callbacks again and send the config, which
      // arms the timeout.
      super.g(connection, gatt, service, writeCharacteristic, notifyCharacteristic);
      if (service == null) {
        logMessage(LogLevel.DEBUG, "Discover service failed");
        gatt.disconnect();
        return;
      }
      if (writeCharacteristic == null) {
        logMessage(LogLevel.DEBUG, "Get write characteristic failed");
        gatt.disconnect();
        return;
      }
      if (notifyCharacteristic == null) {
        logMessage(LogLevel.DEBUG, "Get notification characteristic failed");
        gatt.disconnect();
        return;
      }
      logMessage(LogLevel.DEBUG, "configure params");
      bleConnection.e(bleCallback);
      bleConnection.f(gattCallback);
      sendConfigWithTimeout();
    }

    @Override
    public void h(e.b_2 connection, int status) {
      super.h(connection,status);
      logMessage(LogLevel.DEBUG, status == BluetoothGatt.GATT_SUCCESS ? "发送配置信息成功" : "发送配置信息失败");
    }
    @Override
    public void i(e.b_2 connection, int bondState, byte[] scanResponse) {}
  };

  /**
   * Reply for onConnectionChanged calls; success only logs and error does nothing.
   */
  public WifiConfigApi.Reply connectStatusListener= new WifiConfigApi.Reply() {
    @Override
    public void error(@NonNull Throwable throwable) {}

    @Override
    public void success() {
      logMessage(LogLevel.DEBUG, "mConnectStatusChange callback success");
    }

  };

  public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      final String addr = gatt.getDevice().getAddress();
      logMessage(LogLevel.DEBUG, String.format(Locale.ENGLISH,
              "onConnectionStateChange" +
              " addr=%s, status=%d, newState=%d",
              addr, status, newState));

      // Any non-success status counts as a drop whatever newState says: flags and the connection
      // are reset and false is reported.
      if (status != BluetoothGatt.GATT_SUCCESS) {
        connected = false;
        disconnect();
        // The posted runnable reads connected when it runs on the main thread, not at the moment
        // it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            flutterApi.onConnectionChanged(connected, connectStatusListener);
          }
        });
        return;
      }
      // States other than connected and disconnected are ignored without reporting.
      if (newState != BluetoothGatt.STATE_CONNECTED && newState != BluetoothGatt.STATE_DISCONNECTED)
      {
        return;
      }
      // Only records and reports the connection; nothing is sent from here.
      if (newState == BluetoothGatt.STATE_CONNECTED) {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            flutterApi.onConnectionChanged(connected, connectStatusListener );
          }
        });
      }
      // A clean disconnect goes through the same reset as a failure before false is reported.
      if (newState == BluetoothGatt.STATE_DISCONNECTED) {
        connected = false;
        disconnect();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            flutterApi.onConnectionChanged(connected, connectStatusListener );
          }
        });
      }
    }
  };
}

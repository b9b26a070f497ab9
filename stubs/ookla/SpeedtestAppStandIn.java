package ookla;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import appscreens.AppScreens;

/**
 * Stand-in for the Speedtest app (R.string.ookla_package_name), which can't be had: under
 * Robolectric it is installed with a launcher activity, and once launched it shows its screens to
 * the accessibility service as the system does (the screen as the root of the active window, then
 * a window-change event of its package). Screens: start (server, connections, a go button), after
 * a click on go the measuring screen, and a moment later the result screen with the figures it was
 * given. It holds no result of its own.
 */
public class SpeedtestAppStandIn extends AppScreens {
    /** How long the measuring screen stays, in ms of the main looper's clock. */
    public static final long MEASURING_MILLIS = 2000;

    private final String packageName;
    private final String server;
    private final String location;
    private final String connections;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String ping;
    private String jitter;
    private String loss;
    private String download;
    private String upload;

    public SpeedtestAppStandIn(String packageName, String server, String location, String connections) {
        super(packageName, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        this.packageName = packageName;
        this.server = server;
        this.location = location;
        this.connections = connections;
    }

    /** The figures the result screen shows, in the units the app shows them. */
    public void setResult(double ping, double jitter, double loss, double download, double upload) {
        this.ping = fmt(ping) + " ms";
        this.jitter = fmt(jitter) + " ms";
        this.loss = fmt(loss) + " %";
        this.download = fmt(download) + " Mbps";
        this.upload = fmt(upload) + " Mbps";
    }

    /** Installs the app in the given version, with its launcher activity. */
    public void install(Context context, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** The accessibility service the system reports the app's screens to. */
    public void connect(AccessibilityService service) {
        setAccessibility(service);
    }

    /** The app was launched: it shows its start screen. */
    public void launch() {
        AccessibilityNodeInfo root = window();
        add(root, "server_name", server);
        add(root, "server_location", location);
        add(root, "connections", connections);
        AccessibilityNodeInfo go = add(root, "go_button", "GO");
        go.setClickable(true);
        shadowOf(go).setOnPerformActionListener((action, arguments) -> {
            if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                handler.post(this::measure);
            }
            return true;
        });
        show(root);
    }

    private void measure() {
        AccessibilityNodeInfo root = window();
        add(root, "speed_tab", null);
        add(root, "server_name", server);
        add(root, "connections", connections);
        show(root);
        handler.postDelayed(this::result, MEASURING_MILLIS);
    }

    private void result() {
        AccessibilityNodeInfo root = window();
        add(root, "result_tab", null);
        add(root, "server_name", server);
        add(root, "server_location", location);
        add(root, "connections", connections);
        add(root, "ping", ping);
        add(root, "jitter", jitter);
        add(root, "packet_loss", loss);
        add(root, "download_speed", download);
        add(root, "upload_speed", upload);
        show(root);
    }

    private static String fmt(double value) {
        return String.valueOf(value);
    }
}

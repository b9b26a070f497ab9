package netflix;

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

import java.util.ArrayList;
import java.util.List;

import appscreens.AppScreens;

/**
 * Stand-in for the Netflix app (com.netflix.mediaclient), which can't be had: under Robolectric it
 * is installed with an activity that opens watch links, and once a title is opened it shows its
 * player's screens to the accessibility service as the system does (the screen as the root of the
 * active window, then a window-change event of its package). Screens, on the main looper's clock:
 * the player loading the title, then playing it with the time remaining counting down, a stall
 * (the loading spinner) if one was asked for, and at the end of the title the postplay screen. Or,
 * for an account that is not signed in, the SIGN IN screen. It holds no result of its own.
 */
public class NetflixAppStandIn extends AppScreens {
    private static final String PACKAGE = "com.netflix.mediaclient";

    private final String title;
    private final int lengthSeconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long loadingMillis;
    private int stallAtSecond = -1;
    private long stallMillis;
    private boolean signedOut;

    /** A title of the given name and length in seconds. */
    public NetflixAppStandIn(String title, int lengthSeconds) {
        super(PACKAGE, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        this.title = title;
        this.lengthSeconds = lengthSeconds;
    }

    /** How long the player shows its loading view before the title plays. */
    public void setLoading(long millis) {
        loadingMillis = millis;
    }

    /** One stall: at the given second of play the spinner shows for the given time. */
    public void setStall(int atSecond, long millis) {
        stallAtSecond = atSecond;
        stallMillis = millis;
    }

    /** The account is not signed in: the app shows its SIGN IN screen instead of the player. */
    public void setSignedOut(boolean signedOut) {
        this.signedOut = signedOut;
    }

    /** Installs the app in the given version, with the activity that opens watch links. */
    public void install(Context context, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName player = new ComponentName(PACKAGE, PACKAGE + ".PlayerActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter watch = new IntentFilter(Intent.ACTION_VIEW);
        watch.addCategory(Intent.CATEGORY_DEFAULT);
        watch.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(player, watch);
    }

    /** The accessibility service the system reports the app's screens to. */
    public void connect(AccessibilityService service) {
        setAccessibility(service);
    }

    /** A watch link was opened: the app shows the player loading, or its SIGN IN screen. */
    public void open() {
        if (signedOut) {
            AccessibilityNodeInfo root = window();
            add(root, "login_button", "SIGN IN");
            show(root);
            return;
        }
        AccessibilityNodeInfo root = window();
        add(root, "loading_spinner", null);
        add(root, "loading_label", "Loading");
        show(root);
        handler.postDelayed(() -> play(0), loadingMillis);
    }

    private void play(int second) {
        if (second >= lengthSeconds) {
            AccessibilityNodeInfo root = window();
            add(root, "postplay", null);
            show(root);
            return;
        }
        AccessibilityNodeInfo root = player(second);
        add(root, "player_pause_btn", null);
        show(root);
        if (second == stallAtSecond) {
            handler.postDelayed(() -> stall(second), 1000);
        } else {
            handler.postDelayed(() -> play(second + 1), 1000);
        }
    }

    private void stall(int second) {
        AccessibilityNodeInfo root = player(second + 1);
        add(root, "loading_spinner", null);
        show(root);
        handler.postDelayed(() -> play(second + 1), stallMillis);
    }

    /** The player's views shown while playing and while stalled: the title and the time remaining. */
    private AccessibilityNodeInfo player(int second) {
        AccessibilityNodeInfo root = window();
        add(root, "player_title_label", title);
        int left = lengthSeconds - second;
        add(root, "label_time_remaining", String.format("%02d:%02d", left / 60, left % 60));
        return root;
    }

    /**
     * A node of the app's screen that answers the searches by view id and by text as the system
     * answers them over its connection: the node and its descendants, the text matched as a
     * case-insensitive part.
     */

}

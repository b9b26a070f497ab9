package youtubeapp;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import appscreens.AppScreens;

/**
 * Stand-in for the YouTube app (com.google.android.youtube), which can't be had. Under Robolectric
 * it is installed in a given version; the watch links the app is sent (the activities started for
 * its package) are taken as the system would deliver them, and the app then shows its screens to
 * the accessibility service as the system does (the screen as the root of the active window, then
 * a content-change event of its package), again every TICK_MILLIS while a video is open, as a
 * playing player keeps changing. Screens: the player of the linked video (overflow button,
 * play/pause button, time bar, fullscreen button, title), after a click on the overflow button its
 * menu (Quality, Stats for nerds, Help & feedback), after a click on "Stats for nerds" the player
 * with the stats panel holding the figures it was given, and the end of the video (the time bar at
 * its total, the up-next countdown). A video loads for LOADING_MILLIS, then plays in real time of
 * the main looper's clock. It holds no result of its own.
 */
public class YoutubeAppStandIn extends AppScreens {
    public static final long TICK_MILLIS = 500;
    public static final long LOADING_MILLIS = 1500;

    private final String packageName;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Video> videos = new HashMap<>();
    private Application application;
    private Video current;
    private long openedAt;
    private boolean menuOpen;
    private boolean statsOn;
    private boolean fullscreen;
    private boolean ticking;

    /** A video the app can play, with the figures its stats panel shows. */
    public static class Video {
        final String id;
        final String title;
        final int seconds;
        final String videoFormat;
        final String audioFormat;
        final String connectionSpeed;
        final String bufferHealth;
        final String viewport;

        public Video(String id, String title, int seconds, String videoFormat, String audioFormat,
                     String connectionSpeed, String bufferHealth, String viewport) {
            this.id = id;
            this.title = title;
            this.seconds = seconds;
            this.videoFormat = videoFormat;
            this.audioFormat = audioFormat;
            this.connectionSpeed = connectionSpeed;
            this.bufferHealth = bufferHealth;
            this.viewport = viewport;
        }
    }

    public YoutubeAppStandIn(String packageName) {
        super(packageName, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        this.packageName = packageName;
    }

    public void addVideo(Video video) {
        videos.put(video.id, video);
    }

    /** Installs the app in the given version. */
    public void install(Application application, String versionName) {
        this.application = application;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(application.getPackageManager()).installPackage(info);
    }

    /** The accessibility service the system reports the app's screens to; the app starts listening for its links. */
    public void connect(AccessibilityService service) {
        setAccessibility(service);
        if (!ticking) {
            ticking = true;
            handler.post(this::tick);
        }
    }

    private void tick() {
        Intent next;
        while ((next = shadowOf(application).peekNextStartedActivity()) != null
                && packageName.equals(next.getPackage())) {
            shadowOf(application).getNextStartedActivity();
            open(next.getData());
        }
        if (current != null) {
            show(menuOpen ? menu() : player());
        }
        handler.postDelayed(this::tick, TICK_MILLIS);
    }

    /** A watch link: the player opens the video of its v parameter, loading first. */
    private void open(Uri link) {
        String id = link == null ? null : link.getQueryParameter("v");
        current = videos.get(id);
        menuOpen = false;
        openedAt = SystemClock.uptimeMillis();
    }

    private long positionMillis() {
        long played = SystemClock.uptimeMillis() - openedAt - LOADING_MILLIS;
        return Math.max(0, Math.min(played, current.seconds * 1000L));
    }

    private AccessibilityNodeInfo player() {
        boolean loading = SystemClock.uptimeMillis() - openedAt < LOADING_MILLIS;
        boolean ended = positionMillis() >= current.seconds * 1000L;
        AccessibilityNodeInfo root = window();
        add(root, "player_video_title_view", current.title);
        clickable(add(root, "player_overflow_button", null), () -> menuOpen = true);
        if (loading) {
            add(root, "player_loading_view_thin", null);
        }
        add(root, "player_control_play_pause_replay_button", null)
                .setContentDescription(ended ? "Replay video" : loading ? "Play video" : "Pause video");
        AccessibilityNodeInfo bar = add(root, "bottom_ui_container", null);
        add(bar, "time_bar_current_time", time(positionMillis() / 1000));
        add(bar, "time_bar_total_time", time(current.seconds));
        // Each click only enters fullscreen. The description can read "Exit fullscreen", but
        // clicking it again never leaves, unlike the real app.
        clickable(add(bar, "fullscreen_button", null), () -> fullscreen = true)
                .setContentDescription(fullscreen ? "Exit fullscreen" : "Enter fullscreen");
        if (statsOn) {
            AccessibilityNodeInfo stats = add(root, "nerd_stats_layout", null);
            add(stats, "video_id", current.id);
            add(stats, "video_format", current.videoFormat);
            add(stats, "audio_format", current.audioFormat);
            add(stats, "bandwidth_estimate", current.connectionSpeed);
            add(stats, "readahead", current.bufferHealth);
            add(stats, "viewport", current.viewport);
            add(stats, "copy_debug_info_button", null);
        }
        if (ended) {
            // The countdown stays at 5 for as long as the end screen shows; it never counts down.
            add(root, "countdown_text", "Up next in 5");
        }
        return root;
    }

    private AccessibilityNodeInfo menu() {
        AccessibilityNodeInfo root = window();
        AccessibilityNodeInfo list = add(root, "bottom_sheet_list_view", null);
        // Choosing Quality only closes the menu here; the real app would open a list of qualities.
        // Help & feedback below does the same.
        clickable(add(list, "list_item_text", "Quality"), () -> menuOpen = false);
        clickable(add(list, "list_item_text", "Stats for nerds"), () -> {
            statsOn = true;
            menuOpen = false;
        });
        clickable(add(list, "list_item_text", "Help & feedback"), () -> menuOpen = false);
        return root;
    }

    private AccessibilityNodeInfo clickable(AccessibilityNodeInfo node, Runnable onClick) {
        node.setClickable(true);
        shadowOf(node).setOnPerformActionListener((action, arguments) -> {
            if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                onClick.run();
            }
            // Any action is reported as performed, even one that does nothing.
            return true;
        });
        return node;
    }

    /** A node of the app's window: its lookups by view id and by text search its subtree, as the system's do. */

    private static String time(long seconds) {
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }
}

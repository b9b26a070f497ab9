package com.ericsson.mbbmeasurement.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.testcampaign.ServiceCallback;
import com.ericsson.mbbmeasurement.testcampaign.model.OoklaAction;
import com.ericsson.mbbmeasurement.util.model.MeasurementState;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the screens of the Speedtest app from its accessibility node tree: the start screen (its
 * go button is pressed, after the server of the action has been chosen), the measuring screen and
 * the result screen, whose figures become the result. A screen that differs from the last one read
 * is "matched" once; the test clears the flag after recording it.
 */
public class OoklaAccessibilityReader {
    private static final String TAG = "OoklaAccessibilityReader";
    /**
     * A signed number with an optional dot or comma decimal part. A comma, as in "12,5", is turned
     * into a dot before parsing.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:[.,]\\d+)?");

    public enum MeasureState {
        INIT, START, CHANGE_SERVER, MEASURING, END
    }

    private final Context context;
    private final ServiceCallback callback;
    private final OoklaAction action;
    private final String idPrefix;
    private MeasureState state = MeasureState.INIT;
    private boolean matched;
    private MeasurementState results;

    public OoklaAccessibilityReader(Context context, ServiceCallback callback, OoklaAction action) {
        this.context = context;
        this.callback = callback;
        this.action = action;
        // The app's view ids have the form "<package>:id/<name>". collect strips this prefix so
        // lookups use the bare name.
        this.idPrefix = context.getString(R.string.ookla_package_name) + ":id/";
    }

    /**
     * Reads one screen; returns its state, or null when the screen is none of the known ones.
     * defaultServer leaves the server the app chose; otherwise the action's server is selected
     * first.
     */
    public MeasurementState update(AccessibilityService service, AccessibilityNodeInfo root, boolean defaultServer) {
        // When two visible nodes share an id, the one visited later replaces the earlier in the
        // map.
        Map<String, AccessibilityNodeInfo> nodes = new HashMap<>();
        collect(root, nodes);
        MeasurementState screen = new MeasurementState(context);
        screen.setWelcomeScreenVisible(nodes.containsKey("welcome_screen"));
        screen.setGoButtonVisible(nodes.containsKey("go_button"));
        screen.setChangeServerVisible(nodes.containsKey("change_server"));
        screen.setSpeedTabVisible(nodes.containsKey("speed_tab"));
        screen.setResultTabVisible(nodes.containsKey("result_tab"));
        screen.setServerName(text(nodes.get("server_name")));
        screen.setConnectionsMode(text(nodes.get("connections")));

        MeasureState next;
        // The order decides which screen wins when ids of several are visible at once. The result
        // tab is checked before the speed tab, and both before the go button.
        if (screen.isWelcomeScreenVisible()) {
            // The first-run screen must be dismissed by the user. The test is told, nothing is
            // clicked, and state stays as it was.
            callback.onVideoSelected(StatusCode.OOKLA_SPEEDTEST_INITIAL_CONFIGURATION_PENDING);
            return null;
        } else if (screen.isResultTabVisible()) {
            readFigures(nodes, screen);
            // The result counts as found only when a download figure was read. Ping or upload
            // alone do not make it.
            screen.setResultFound(screen.getDlAvgSpeed() != null);
            if (!screen.isResultFound()) {
                callback.onVideoSelected(StatusCode.OOKLA_RESULT_NOT_FOUND);
                return null;
            }
            results = screen;
            next = MeasureState.END;
        } else if (screen.isSpeedTabVisible()) {
            next = MeasureState.MEASURING;
        } else if (screen.isGoButtonVisible()) {
            // each button is pressed once, when its screen is first read
            if (!defaultServer && !isActionServer(screen.getServerName(), text(nodes.get("server_location")))) {
                next = MeasureState.CHANGE_SERVER;
                if (state != next) {
                    click(nodes.get("change_server"));
                }
            } else {
                next = MeasureState.START;
                if (state != next) {
                    click(nodes.get("go_button"));
                }
            }
        } else if (state == MeasureState.CHANGE_SERVER) {
            AccessibilityNodeInfo row = findServerRow(root);
            if (row == null) {
                callback.onVideoSelected(StatusCode.OOKLA_NO_CUSTOM_SERVER_FOUND);
                return null;
            }
            click(row);
            // Returns null instead of a state: the start screen read next decides whether the pick
            // took effect.
            return null;
        } else {
            // Unknown screens leave state and matched as they are.
            return null;
        }
        screen.setStatus(next);
        // matched is set only on a change, so repeated reads of one screen are recorded once,
        // until setMatched(false).
        if (next != state) {
            Log.d(TAG, state + " -> " + next);
            state = next;
            matched = true;
        }
        return screen;
    }

    public MeasureState getState() {
        return state;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    /**
     * The figures of the result screen, null until it has been read.
     */
    public MeasurementState getResults() {
        return results;
    }

    private void readFigures(Map<String, AccessibilityNodeInfo> nodes, MeasurementState screen) {
        Float ping = number(nodes.get("ping"));
        Float jitter = number(nodes.get("jitter"));
        // Ping and jitter become whole numbers, with halves rounded up: 12.5 gives 13.
        screen.setAvgPing(ping != null ? (long) Math.round(ping) : null);
        screen.setJitter(jitter != null ? (long) Math.round(jitter) : null);
        screen.setPacketLoss(number(nodes.get("packet_loss")));
        screen.setDlAvgSpeed(number(nodes.get("download_speed")));
        screen.setUlAvgSpeed(number(nodes.get("upload_speed")));
    }

    private boolean isActionServer(String name, String location) {
        // Name and location must both match, ignoring case. A screen text that is missing (null)
        // never matches.
        return action.getServerName().equalsIgnoreCase(name) && action.getServerLocation().equalsIgnoreCase(location);
    }

    /**
     * A server row of the list holds the action's server name and location among its texts.
     */
    private AccessibilityNodeInfo findServerRow(AccessibilityNodeInfo node) {
        if (node == null) {
            return null;
        }
        // The tree is searched outer node first, so a clickable container holding both texts is
        // taken before a row inside it.
        if (node.isClickable() && containsText(node, action.getServerName()) && containsText(node, action.getServerLocation())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo row = findServerRow(node.getChild(i));
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    private static boolean containsText(AccessibilityNodeInfo node, String wanted) {
        // The match is on the whole trimmed text, ignoring case. Part of a longer text does not
        // count, unlike in findNodeByTextAndClass.
        if (node.getText() != null && node.getText().toString().trim().equalsIgnoreCase(wanted.trim())) {
            return true;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null && containsText(child, wanted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visible nodes of the app by their view id, without the package prefix.
     */
    private void collect(AccessibilityNodeInfo node, Map<String, AccessibilityNodeInfo> nodes) {
        // A hidden node is skipped with its whole subtree, so its descendants never enter the map.
        if (node == null || !node.isVisibleToUser()) {
            return;
        }
        String id = node.getViewIdResourceName();
        if (id != null && id.startsWith(idPrefix)) {
            nodes.put(id.substring(idPrefix.length()), node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collect(node.getChild(i), nodes);
        }
    }

    private static String text(AccessibilityNodeInfo node) {
        return node == null || node.getText() == null ? null : node.getText().toString().trim();
    }

    /**
     * The first number of the node's text, e.g. 12.5 of "12.5 Mbps"; null when there is none.
     */
    private static Float number(AccessibilityNodeInfo node) {
        String text = text(node);
        if (text == null) {
            return null;
        }
        Matcher m = NUMBER.matcher(text);
        // Only the first match counts: "12.5 / 3" gives 12.5, and "-3 ms" gives -3.0.
        return m.find() ? Float.valueOf(m.group().replace(',', '.')) : null;
    }

    private static void click(AccessibilityNodeInfo node) {
        if (node != null) {
            node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
    }
}

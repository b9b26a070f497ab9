package appscreens;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The screens of an app that the measurement app drives through accessibility, handed over as the
 * system hands them to an accessibility service: a node tree set as the root of the active window,
 * then an event of the app's package. The base of the watched apps' stand-ins; it runs only under
 * Robolectric. Its nodes answer searches by view id and by text as the system's do.
 */
public class AppScreens {

    private final String packageName;
    private final int eventType;
    private AccessibilityService accessibility;

    protected AppScreens(String packageName, int eventType) {
        this.packageName = packageName;
        this.eventType = eventType;
    }

    protected void setAccessibility(AccessibilityService service) {
        accessibility = service;
    }

    protected AccessibilityNodeInfo window() {
        AccessibilityNodeInfo root = new Node();
        root.setPackageName(packageName);
        root.setClassName("android.widget.FrameLayout");
        root.setVisibleToUser(true);
        return root;
    }

    protected AccessibilityNodeInfo add(AccessibilityNodeInfo parent, String id, String text) {
        AccessibilityNodeInfo node = new Node();
        node.setPackageName(packageName);
        node.setClassName(text == null ? "android.view.View" : "android.widget.TextView");
        node.setViewIdResourceName(packageName + ":id/" + id);
        node.setText(text);
        node.setVisibleToUser(true);
        shadowOf(parent).addChild(node);
        return node;
    }

    protected void show(AccessibilityNodeInfo root) {
        if (accessibility == null) {
            return;
        }
        shadowOf(accessibility).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        event.setPackageName(packageName);
        event.setClassName(root.getClassName());
        accessibility.onAccessibilityEvent(event);
    }

    /** A node whose searches walk its subtree, as the system's searches of a window do. */
    private static class Node extends AccessibilityNodeInfo {
        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
            return find(this, node -> viewId.equals(node.getViewIdResourceName()), new ArrayList<>());
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            // Matches text only, case-insensitively; the system's search also matches content
            // descriptions.
            return find(this, node -> node.getText() != null
                    && node.getText().toString().toLowerCase().contains(text.toLowerCase()), new ArrayList<>());
        }

        private static List<AccessibilityNodeInfo> find(AccessibilityNodeInfo node, Predicate<AccessibilityNodeInfo> match, List<AccessibilityNodeInfo> found) {
            if (match.test(node)) {
                found.add(node);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                find(node.getChild(i), match, found);
            }
            return found;
        }
    }
}

package com.ericsson.mbbmeasurement.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Helpers for acting on the screens of a watched app through its accessibility nodes.
 */
public class AccessibilityFunctions {

    /**
     * Clicks the node, or its nearest clickable ancestor when the node itself (a label) is not
     * clickable. Returns whether a click was performed.
     */
    public static boolean clickClickableAncestor(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * The first node under the given one whose text contains the given text (ignoring case) and
     * whose class is the given class, or null.
     */
    public static AccessibilityNodeInfo findNodeByTextAndClass(AccessibilityNodeInfo node, String text, String className) {
        if (node == null) {
            return null;
        }
        List<AccessibilityNodeInfo> nodes = node.findAccessibilityNodeInfosByText(text);
        if (nodes != null) {
            for (AccessibilityNodeInfo candidate : nodes) {
                if (candidate.getClassName() != null && className.contentEquals(candidate.getClassName())) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the node. Returns whether the click was performed.
     */
    public static boolean performClick(AccessibilityNodeInfo node) {
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }
}

package com.ericsson.mbbmeasurement.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Node helpers for the monitors that drive another app through accessibility.
 */
public class AccessibilityFunctions {

    /**
     * The first node under root (root included), depth first, whose text contains the given text,
     * ignoring case, as the system's text search matches, and whose class is className; null when
     * there is none.
     */
    public static AccessibilityNodeInfo findNodeByTextAndClass(AccessibilityNodeInfo root, String text, String className) {
        if (root == null) {
            return null;
        }
        // Both sides are lowercased in the default locale. The text argument must not be null. The
        // class name must match exactly.
        if (root.getText() != null && root.getText().toString().toLowerCase().contains(text.toLowerCase())
                && root.getClassName() != null && root.getClassName().toString().equals(className)) {
            return root;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            // getChild may return null for a child that is gone. The root null check covers it.
            AccessibilityNodeInfo found = findNodeByTextAndClass(root.getChild(i), text, className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks the node itself or, when it is not clickable, its nearest clickable ancestor.
     */
    public static boolean clickClickableAncestor(AccessibilityNodeInfo node) {
        // Climbs the parents until one is clickable. If none is, node ends null and performClick
        // returns false.
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return performClick(node);
    }

    public static boolean performClick(AccessibilityNodeInfo node) {
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }
}

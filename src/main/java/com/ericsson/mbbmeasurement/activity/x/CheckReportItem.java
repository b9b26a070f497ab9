/*
 * Holds the display state of one check-report row: its texts, an optional click listener, link
 * visibility and a pass/fail icon. The pass/fail state exists only as the icon resource id, so
 * isPassed compares it with the tick drawable. Every new item starts as failed.
 */
package com.ericsson.mbbmeasurement.activity.x;

import android.view.View;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;

public class CheckReportItem {

    StatusCode accessibility;
    View.OnClickListener clickListener;
    private String title;
    private String subtitle;
    private String linkText;
    private boolean linkVisible;
    private int iconResId;

    public CheckReportItem(StatusCode accessibility, String title, String subtitle, String linkText, View.OnClickListener listener) {
        this.title = title;
        this.subtitle = subtitle;
        this.linkText = linkText;
        this.clickListener = listener;
        this.accessibility = accessibility;
        setFailed();
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLinkVisible() {
        return linkVisible;
    }

    public boolean isPassed() {
        return iconResId == R.drawable.ic_tick;
    }

    public void setFailed() {
        iconResId = R.drawable.ic_cross;
    }

    public void setPassed() {
        iconResId = R.drawable.ic_tick;
    }

    public String getLinkText() {
        return linkText;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The result is true only when visibility is requested, a listener is set and the link text is
     * non-empty. For example, true with a listener but empty text gives false. The flag is
     * computed at call time, so a listener set later does not change it.
     */
    public void setLinkVisible(boolean visible) {
        if (!visible || clickListener == null) {
            linkVisible = false;
        } else if (linkText == null || linkText.isEmpty()) {
            linkVisible = false;
        } else {
            linkVisible = true;
        }
    }
}

package com.ericsson.mbbmeasurement.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;

import java.util.LinkedList;
import java.util.Locale;

/**
 * A custom view for depicting webpage speed measurements.
 * <p>
 * It displays a timeline where markers show the
 * webpage's corresponding icon along with its loading time.
 * Measuring units are in seconds.
 * <p>
 * This view is interactive. When clicked, a dialog is shown
 * with detailed information about all the measured pages.
 */
public class WebTrackerView extends View implements View.OnClickListener {

    private static final float STROKE_WIDTH = 8.0f;
    private static final float THIN_STROKE_WIDTH = 4.0f;
    private static final int TICK_HALF_LENGTH = 5;
    private static final int AXIS_COLOR = Color.DKGRAY;

    /**
     * Starts at 5 and only doubles, through updateScale, until reset sets it back.
     */
    private int maxSeconds;       // Scale of the axis x
    private PageEntry current;    // Current webpage (last measurement)
    private boolean decimalLabels;      // Display labels of the bottom axis as x.xx
    private LinkedList<PageEntry> history;    // List of all page measurements

    /**
     * Width comes from onMeasure; all x positions are worked out from it in updateScale.
     */
    private int width;          // View's width (constant size)
    private float leftX;        // The leftmost point of the x axis
    private float rightX;       // The rightmost point of the x axis
    private float axisY;        // The position of the y axis
    private float textSize;     // Size of the text in the view
    private float axisLength;   // The distance between rightX and leftX
    private float pixelsPerUnit;    // Pixels (from axis x) that correspond to 1 unit of measurement
    private Context context;


    // Constructors

    public WebTrackerView(Context context) {
        this(context, null);
    }

    public WebTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebTrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Set the same listener for this entire view.
        this.setOnClickListener(this);

        this.context = context;
        history = new LinkedList<>();
        maxSeconds = 5;
        updateScale(0);
        decimalLabels = false;
    }

    // Drawing

    private void drawAxis(Canvas canvas) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setAntiAlias(true);
        paint.setColor(AXIS_COLOR);
        canvas.drawLine(leftX, axisY, rightX, axisY, paint);

        paint.setStrokeWidth(THIN_STROKE_WIDTH);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Ticks
        canvas.drawLine(leftX, axisY + TICK_HALF_LENGTH, leftX, axisY - TICK_HALF_LENGTH, paint);
        canvas.drawLine(rightX, axisY + TICK_HALF_LENGTH, rightX, axisY - TICK_HALF_LENGTH, paint);
    }

    private void drawLabels(Canvas canvas) {

        Paint paint = new Paint();
        paint.setStrokeWidth(THIN_STROKE_WIDTH);
        paint.setAntiAlias(true);
        paint.setColor(AXIS_COLOR);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(textSize);
        paint.setDither(true);

        // Text
        canvas.drawText("0", leftX - paint.measureText("0") / 2, axisY + textSize + TICK_HALF_LENGTH, paint);
        canvas.drawText(maxSeconds + "", rightX - paint.measureText(maxSeconds + "") / 2, axisY + textSize + TICK_HALF_LENGTH, paint);
        canvas.drawText("[sec]", rightX - paint.measureText("[sec]") / 2, axisY + textSize * 2 + TICK_HALF_LENGTH, paint);
    }

    private void drawMarkers(Canvas canvas) {

        if (current != null) {
            // History is drawn first so the current marker is painted on top of older ones.
            for (int i = 0; i < history.size(); ++i) {
                drawMarker(canvas, history.get(i));
            }
            drawMarker(canvas, current);
        }
    }


    @Override
    public void onClick(View view) {

        if (current != null) {

            // Each row in the dialog is a separate small tracker that uses this view's scale.
            AlertDialogView alertDialogView = new AlertDialogView(context, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            alertDialogView.setTitle("Web pages measurements");
            alertDialogView.setContentView(R.layout.web_tracker_dialog);
            alertDialogView.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) alertDialogView.findViewById(R.id.web_tracker_dialog_layout);

            for (int i = 0; i < history.size(); ++i) {
                layout.addView(createEntryView(history.get(i), layout));
                layout.addView(inflater.inflate(R.layout.listdivider, null));
            }
            layout.addView(createEntryView(current, layout));
            layout.invalidate();

            alertDialogView.show();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxis(canvas);
        drawLabels(canvas);
        drawMarkers(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // The scale is recomputed whenever the width changes; passing 0 never doubles maxSeconds
        // once it is at least 5.
        updateScale(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The axis sits halfway down the view, so markers are drawn above it and labels below.
        axisY = h / 2.0f;
    }

    // Private

    private void drawMarker(Canvas canvas, PageEntry entry) {

        Paint paint = new Paint();
        paint.setStrokeWidth(THIN_STROKE_WIDTH);
        paint.setAntiAlias(true);
        paint.setColor(entry.color);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(textSize);
        paint.setDither(true);

        // Milliseconds become seconds on the axis, for example 2500 ms with maxSeconds 5 on a 1000
        // px view gives 1.25 s × 180 px + 50 = 275 px.
        float seconds = (float) entry.time / 1000.0f;
        float positionX = seconds * pixelsPerUnit + leftX;

        // Marker
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A new bitmap is decoded each time a marker is drawn, and so on every onDraw.
        o.inScaled = true;
        Bitmap marker = BitmapFactory.decodeResource(getResources(), R.drawable.webpage_marker, o);
        canvas.drawBitmap(marker, positionX - marker.getWidth() / 2.0f, axisY - (marker.getHeight() - TICK_HALF_LENGTH), null);

        // Text
        canvas.drawText(entry.label, positionX - paint.measureText(entry.label) / 2, axisY - marker.getHeight() / 2.0f, paint);

        // Whole-second labels cut off the fraction, so 2.9 s is shown as "2"; dialog rows show
        // "2.90" instead.
        String markerDrawText = !decimalLabels ? String.valueOf((int) seconds) : String.format(Locale.US, "%.2f", seconds);
        canvas.drawText(markerDrawText, positionX - paint.measureText(markerDrawText) / 2, axisY + textSize + TICK_HALF_LENGTH, paint);
    }

    /**
     * Updates the scale values, taking in consideration a new time measurement.
     * <p>
     * This function will double the displayed scale if the current scale is not sufficient.
     *
     * @param time - time measurement that possibly needs a new scale
     * @return true if a new scale was set, false otherwise
     */
    private boolean updateScale(int time) {

        boolean didUpdate = false;

        if (time >= maxSeconds) {
            maxSeconds = maxSeconds * 2;
            didUpdate = true;
        }

        // The axis covers 5 % to 95 % of the width, for example 50 to 950 on a 1000 px view.
        leftX = width * 0.05f;
        rightX = width * 0.95f;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        axisLength = rightX - leftX;
        pixelsPerUnit = axisLength / maxSeconds;
        return didUpdate;
    }

    /**
     * Builds the dialog row for one entry: a title with the page name and protocol,
     * followed by a small tracker showing only that entry with decimal labels.
     */
    private LinearLayout createEntryView(PageEntry entry, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setTextAppearance(context, R.style.BlueDigitalText);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        title.setLayoutParams(params);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        String name = entry.name;
        title.setText(name.replaceFirst(String.valueOf(name.charAt(0)), String.valueOf(Character.toUpperCase(name.charAt(0))))
                .split("_")[0] + " [" + entry.url.split(":")[0] + "]");

        WebTrackerView tracker = new WebTrackerView(context);
        tracker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources().getDisplayMetrics())));
        tracker.addEntry(entry);
        // The row uses the parent's scale so its marker sits where it sits on the parent. No click
        // listener is set, so tapping a row opens no further dialog.
        tracker.maxSeconds = maxSeconds;
        tracker.setOnClickListener(null);
        tracker.decimalLabels = true;

        layout.addView(title);
        layout.addView(tracker);
        layout.invalidate();
        return layout;
    }

    /**
     * A representation of a page measurement.
     *
     * @see WebTrackerView
     */
    private class PageEntry {

        // Loading time in milliseconds.
        private long time;
        // Site address.
        private String name;
        // URL address.
        private String url;
        // Hex value of the site's official color.
        private int color;
        // Displayed representation.
        private String label;

        public PageEntry(String name, String url, long time) {
            this.name = name;
            this.url = url;
            this.time = time;

            // Any URL that contains "https" is drawn black whatever the site.
            if (url.contains("https"))
                color = Color.BLACK;
            else
                color = colorFor(name);
            label = labelFor(name);
        }

        public void setTime(long time) {
            this.time = time;
        }

        /**
         * Desired color for each page.
         */
        public int colorFor(String name) {
            // The null case falls back to the same default colour as an unknown name.
            if(name == null){
                return Color.parseColor("#00285e");
            }
            if (name.contains("google")) {
                return Color.parseColor("#0288D1");
            } else if (name.contains("facebook"))
                return Color.parseColor("#01579B");
            else if (name.contains("youtube"))
                return Color.parseColor("#01579B");
            else if (name.contains("yahoo"))
                return Color.parseColor("#01579B");
            else if (name.contains("twitter"))
                return Color.parseColor("#01579B");
            else if (name.contains("wikipedia"))
                return Color.parseColor("#01579B");
            else if (name.contains("linkedin"))
                return Color.parseColor("#01579B");
            else if (name.contains("amazon"))
                return Color.parseColor("#01579B");
            else if (name.contains("instagram"))
                return Color.parseColor("#01579B");
            else if (name.contains("pinterest"))
                return Color.parseColor("#01579B");
            else if (name.contains("apple"))
                return Color.parseColor("#01579B");
            else if (name.contains("alibaba"))
                return Color.parseColor("#01579B");
            else if (name.contains("baidu"))
                return Color.parseColor("#01579B");
            else if (name.contains("qq"))
                return Color.parseColor("#01579B");
            else if (name.contains("ericsson"))
                return Color.parseColor("#01579B");
            else
                return Color.parseColor("#00285e");
        }

        /**
         * Displayed icons for the webpages in the view.
         */
        public String labelFor(String name) {
            // Unlike colorFor, this does not check for null; a null name throws here.
            if (name.contains("google"))
                return "G";
            else if (name.contains("facebook"))
                return "F";
            else if (name.contains("youtube"))
                return "Y";
            else if (name.contains("yahoo"))
                return "Y!";
            else if (name.contains("twitter"))
                return "T";
            else if (name.contains("wikipedia"))
                return "W";
            else if (name.contains("linkedin"))
                return "Li";
            else if (name.contains("amazon"))
                return "A";
            else if (name.contains("instagram"))
                return "I";
            else if (name.contains("pinterest"))
                return "P";
            else if (name.contains("apple"))
                return "A";
            else if (name.contains("alibaba"))
                return "AB";
            else if (name.contains("baidu"))
                return "B";
            else if (name.contains("qq"))
                return "Q";
            else if (name.contains("ericsson"))
                return "E";
            else
                return "?";
        }
    }

    // Public

    /**
     * Add a page entry.
     */
    public void addMeasurement(String name, String url, long time) {

        // The previous current entry moves to the end of history, so history stays oldest first
        // and the newest entry is always current.
        if (this.current != null)
            history.addLast(this.current);
        this.current = null;
        this.current = new PageEntry(name, url, time);
        while (updateScale((int) (time / 1000))) {
            // Keep doubling until the measurement fits on the axis.
        }
        invalidate();
    }

    /**
     * Add a page entry.
     */
    public void addEntry(PageEntry entry) {

        if (this.current != null)
            history.addLast(this.current);
        this.current = null;
        this.current = entry;
        invalidate();
    }

    /**
     * Clear the entire history and reset the view's state.
     */
    public void reset() {
        if (history != null)
            history.clear();
        current = null;
        // Sets the scale back to its starting value as well as clearing the entries.
        maxSeconds = 5;
        updateScale(0);
        invalidate();
    }
}

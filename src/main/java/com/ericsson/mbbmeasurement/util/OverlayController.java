/*
 * Places three non-focusable overlay windows in a vertical stack over other apps: a full-width top
 * strip at y 0, a "part" strip directly beneath it, and a main area that fills the remaining
 * screen height and holds a stop button. show() inflates the three layouts and adds them to the
 * WindowManager. A layout listener on the main view then recomputes positions and sizes whenever
 * the orientation changes, enableStopButton arms the button, and removeViews detaches everything.
 * The views, the last seen orientation and the interaction flag are shared between these calls, so
 * show() must run before the getters, update and enable methods have any effect.
 */
package com.ericsson.mbbmeasurement.util;

import static android.content.Context.LAYOUT_INFLATER_SERVICE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.accessibility.StatusCode;
import com.ericsson.mbbmeasurement.testcampaign.ServiceCallback;

public class OverlayController {

    /**
     * The Context.
     */
    Context context;
    /**
     * Window type used for every overlay window, picked in the constructor by API level.
     */
    int overlayType;
    /**
     * The mainView of the floating window.
     */
    private View mainView;
    private View topView;
    private View partView;

    /**
     * The window view manager for updating the window object.
     */
    WindowManager wm;

    /**
     * The attach and detach listener to be used.
     */
    OnAttachStateChangeListener attachListener;
    ServiceCallback campaignListener;

    /**
     * When true, a layout pass that finds the device back in portrait after landscape reports
     * USER_INTERACTION to the campaign listener instead of relaying out.
     */
    boolean interactionEnabled = false;

    /**
     * Starts undefined so the first layout pass of the main view always differs from the current
     * orientation and runs the relayout branch, which is when the real view heights are known.
     */
    int orientation = Configuration.ORIENTATION_UNDEFINED;

    public OverlayController(Context ctx, OnAttachStateChangeListener listener, ServiceCallback campaignListener){
        context = ctx;
        attachListener = listener;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.campaignListener = campaignListener;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays instead of
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT < 26) {
            this.overlayType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            this.overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
    }

    /**
     * Full-width, content-height strip pinned at the top-left corner; not focusable, so key input
     * keeps going to the app underneath.
     */
    public WindowManager.LayoutParams createTopParams(){

        final WindowManager.LayoutParams topParams =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        overlayType,
                        FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
        topParams.gravity = Gravity.TOP | Gravity.START;
        topParams.x = 0;
        topParams.y = 0;

        return topParams;
    }

    /**
     * Each removal is skipped for a view that was never created or is not attached, so this can
     * run before show() or twice in a row.
     */
    public void removeViews(){
        removeView(mainView);
        removeView(topView);
        removeView(partView);
    }

    /**
     * Re-applies the part strip's window params; when interactive is true, touches pass through it
     * to the windows below.
     */
    public void updatePartView(boolean interactive){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        wm.getDefaultDisplay().getMetrics( displayMetrics );

        int width = displayMetrics.widthPixels;
        updateView(partView, createPartParams(width, interactive));
    }

    /**
     * Returns 0 before show() and also until the top view has been laid out.
     */
    public int getTopHeight(){
        if(topView != null) {
            return topView.getHeight();
        }
        return 0;
    }

    public void show(boolean hideButton){

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        FrameLayout rootView = new FrameLayout(context);
        FrameLayout topLayoutView = new FrameLayout(context);
        FrameLayout bottomLayoutView = new FrameLayout(context);
        // Inflating into a FrameLayout root returns that root, so mainView, topView and partView
        // are the FrameLayout containers that are added as windows.
        mainView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.overlay_floating_view_main, rootView);
        topView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.overlay_floating_view_top, topLayoutView);
        partView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.overlay_floating_view_part, bottomLayoutView);

        final Button stopButton = mainView.findViewById(R.id.btnStopTest);
        stopButton.setVisibility((hideButton) ? View.INVISIBLE : View.VISIBLE);

        // The button stays disabled until enableStopButton() is called, even when it is visible.
        stopButton.setEnabled(false);
        stopButton.setClickable(false);

        mainView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                int currentOrientation = context.getResources().getConfiguration().orientation;
                // Rotating back to portrait from landscape while interaction is enabled is
                // reported as user interaction; the orientation field is not updated in this
                // branch.
                if(currentOrientation == Configuration.ORIENTATION_PORTRAIT &&  orientation == Configuration.ORIENTATION_LANDSCAPE && interactionEnabled){
                    if(campaignListener != null)
                        campaignListener.onVideoSelected(StatusCode.USER_INTERACTION);
                } else if (orientation != currentOrientation){

                    orientation = currentOrientation;
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;

                    updateView(
                            partView,
                            createPartParams(width, false));

                    Button button = rootView.findViewById(R.id.btnStopTest);

                    int btnHeight = button.getHeight();


                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Centres the button vertically on the screen, measured from the top of the
                    // main window. Example: screen height 2000, button 100, part strip 150 and top
                    // strip 100 give 1000 - 50 - 150 - 100 = 700.
                    int topMargin = ((height / 2) -(btnHeight / 2 )  - partView.getHeight() - topView.getHeight());
                    // Horizontal centring: a main view 1080 wide and a button 200 wide give a left
                    // margin of 440.
                    params.setMargins(mainView.getWidth() / 2 - button.getWidth() / 2, topMargin, 0, 0);
                    button.setLayoutParams(params);

                    // Resizes the main window to the height left below the two strips, now that
                    // their heights have been measured.
                    updateView(rootView, createMainParams(height));
                }
            }
        });

        mainView.addOnAttachStateChangeListener(attachListener);
        topView.addOnAttachStateChangeListener(attachListener);

        // The strips are added before the main window. The param builders read the top and part
        // heights, which are still 0 on this first pass because those views have not been laid out
        // yet, so the layout listener corrects the positions later.
        wm.addView(topView, createTopParams());
        wm.addView(partView, createPartParams(width, false));

        wm.addView(mainView, createMainParams(height));
    }

    public void setInteractionEnabled(boolean state){
        interactionEnabled = state;
    }

    public int getPartHeight(){
        if(partView != null){
            return partView.getHeight();
        }
        return 0;
    }

    /**
     * When focus is true the strip also gets FLAG_NOT_TOUCHABLE, so touches go through it to
     * whatever lies below; either way it sits directly under the top strip.
     */
    public WindowManager.LayoutParams createPartParams(int width, boolean focus){

        final WindowManager.LayoutParams partParams =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        overlayType,
                        (focus) ? WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | FLAG_NOT_FOCUSABLE :
                                FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
        partParams.gravity = Gravity.TOP | Gravity.START;
        partParams.x = 0;
        partParams.y = topView.getHeight();

        return  partParams;
    }

    /**
     * Height is the screen height minus both strip heights, for example 2000 - 100 - 150 = 1750,
     * placed at y 250; FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
     */
    private WindowManager.LayoutParams createMainParams(int height){

        final WindowManager.LayoutParams mainParams =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        height - topView.getHeight() - partView.getHeight(),
                        overlayType,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
        mainParams.gravity = Gravity.TOP | Gravity.START;
        mainParams.x = 0;
        mainParams.y = topView.getHeight() + partView.getHeight();

        return  mainParams;
    }

    /**
     * A view without a window token is not attached to the WindowManager, so removing it is
     * skipped; removeViewImmediate detaches it synchronously before returning.
     */
    private void removeView(View view){
        if(view != null) {
            if (view.getWindowToken() != null) {
                wm.removeViewImmediate(view);
            }
        }
    }

    /**
     * Does nothing before show(). Arms the stop button; a press disables the button again at once,
     * so repeated taps report TEST_ABORTED_BY_USER only once.
     */
    public void enableStopButton(){
        if(mainView != null) {
            final Button stopButton = mainView.findViewById(R.id.btnStopTest);

            stopButton.setEnabled(true);
            stopButton.setClickable(true);

            stopButton.setOnClickListener(view -> {
                Log.d("OverlayController", "Button pressed");
                stopButton.setClickable(false);
                stopButton.setEnabled(false);
                stopButton.invalidate();

                if (campaignListener != null)
                    campaignListener.onVideoSelected(StatusCode.TEST_ABORTED_BY_USER);
            });
            stopButton.invalidate();
        }
    }

    /**
     * Uses the same attachment guard as removeView, because updateViewLayout throws for a view
     * that is not added to the WindowManager.
     */
    private void updateView(View view, WindowManager.LayoutParams params){
        if(view != null) {
            if (view.getWindowToken() != null) {
                wm.updateViewLayout(view, params);
            }
        }
    }

}

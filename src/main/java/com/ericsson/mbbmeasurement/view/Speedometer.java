/*
 * Draws a needle bitmap rotated to needleAngle beneath a centre cap bitmap, mapping speed to angle
 * on an eight-band piecewise-linear scale. setSpeed eases the needle toward its target and
 * redraws. startAnimation runs a NeedleAnimator thread that requests redraws; once stopped, the
 * thread sweeps the needle back to minAngle, and after stopAndFinish it calls the Refreshable
 * callback at the end. Only the two-argument constructor loads the bitmaps and the speed scale.
 */
package com.ericsson.mbbmeasurement.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ericsson.mbbmeasurement.R;

/**
 * Specific view class for drawing the speedometer graphic with its associated changing indicator that
 * displays the current speed of the speed test
 */
public class Speedometer extends LinearLayout {

    private static final int DEFAULT_FRAME_RATE = 20;

    private float speedSteps[];
    /**
     * Degrees per speed band: angleSteps[i] spans from the previous speedSteps entry (0 for the
     * first) up to speedSteps[i]. Both arrays are indexed together and must stay the same length.
     * The angles sum to 227, so the dial runs from -42 to 185.
     */
    private float angleSteps[] = {34.0f, 27.0f, 24.0f, 28.0f, 27.0f, 27.0f, 28.0f, 32.0f};
    private float minAngle = -42.0f;

    private NeedleAnimator animator;

    private Bitmap indicatorBitmap;
    private Bitmap centerBitmap;

    private float needleAngle = minAngle;
    private int width;
    private int height;

    private int frameRate = DEFAULT_FRAME_RATE;

    private Refreshable callback;

    Paint paint = new Paint();

    public Speedometer(Context context) {
        super(context);
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);

        attrs.getAttributeName(0);

        indicatorBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.indicator)).getBitmap();
        centerBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.speedometer_center)).getBitmap();

        resetSpeedScale();

        updateNeedleAngle(0);
    }

    private final void invokeCallback() {
        if (callback != null) {
            callback.refresh();
        }
    }

    private boolean decrementNeedle() {
        needleAngle -= 8f;

        if (needleAngle < minAngle) {
            needleAngle = minAngle;
        }

        return needleAngle == minAngle;
    }

    private void initSpeedScale() {
        speedSteps = new float[]{1f, 2.5f, 5.0f, 15.0f, 30.0f, 50.0f, 80.0f, 100.0f};
    }

    public void notifyCallback() {
        invokeCallback();
    }

    public void reset() {
        //Currently noop
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.stopAnimating();
        }
    }

    public void stopAndFinish() {
        if (animator != null) {
            // The flag is set before stopAnimating, so it is already in place by the time the loop
            // can end.
            animator.requestFinishCallback();
            animator.stopAnimating();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Places the pivot used below, the needle's right-edge midpoint, 36 px under the view
        // centre. The needle is drawn before the cap, and save/restore keeps the rotation off the
        // cap. width and height are 0 until onLayout has run.
        canvas.translate(width / 2 - indicatorBitmap.getWidth(), height / 2 - indicatorBitmap.getHeight() / 2 + 36);
        canvas.rotate(needleAngle, indicatorBitmap.getWidth(), indicatorBitmap.getHeight() / 2);
        canvas.drawBitmap(indicatorBitmap, 0, 0, paint);
        canvas.restore();

        canvas.drawBitmap(centerBitmap, (width - centerBitmap.getWidth()) / 2, (height - centerBitmap.getHeight()) / 2, paint);
    }

    public class NeedleAnimator extends Thread {
        private boolean animating = true;
        private boolean finishCallback = true;

        public void requestFinishCallback() {
            this.finishCallback = false;
        }

        public void stopAnimating() {
            animating = false;
        }

        @Override
        public void run() {
            // While animating, the thread only posts redraws every 1000 / 20 = 50 ms. After
            // stopAnimating it lowers the needle by 8 degrees every 25 ms until it reaches
            // minAngle; from 185 that takes 29 steps, about 0.7 s.
            while (animating || needleAngle != minAngle) {
                if (!animating) {
                    decrementNeedle();
                }
                postInvalidate();

                try {
                    Thread.sleep(animating ? 1000 / frameRate : 25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // finishCallback becomes false only through requestFinishCallback, so a plain
            // stopAnimation returns the needle without calling the callback.
            if (!finishCallback) {
                invokeCallback();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onLayout(changed, paramInt1, paramInt2, paramInt3, paramInt4);
        width = getWidth();
        height = getHeight();
    }

    public void setCallback(Refreshable callback) {
        this.callback = callback;
    }

    /**
     * The needle moves 1/8 of the way toward the target angle on each call, so repeated calls ease
     * it in. For example, from -42 toward a speed of 2 on the default scale, the target is -42 +
     * 34 + 27*(1/1.5) = 10, so the needle lands at about -35.5.
     */
    private void updateNeedleAngle(float speed) {
        float origAngle = needleAngle;
        float previousStep = 0f;
        int step = 0;

        needleAngle = minAngle;

        for (float currentStep : speedSteps) {
            if (speed < currentStep) {
                // Each band uses its own angle step from angleSteps.
                needleAngle += ((speed - previousStep) / (currentStep - previousStep)) * angleSteps[step];
                break;
            }
            // Speeds at or above the last step add all eight bands, capping the target at -42 +
            // 227 = 185.
            needleAngle += angleSteps[step++];
            previousStep = currentStep;
        }

        needleAngle = origAngle + (needleAngle - origAngle) / 8f;
    }

    public void setSpeed(float speed) {
        updateNeedleAngle(speed);
        invalidate();
    }

    public void resetSpeedScale() {
        initSpeedScale();
    }

    public void useHighSpeedScale() {
        invalidate();
        // On this scale a speed of 4 falls in the 3 to 5 band, giving a target of -42 + 34 + 27 +
        // 24 + 28 + 27*(1/2) = 84.5.
        speedSteps = new float[]{0.5f, 1f, 2f, 3f, 5f, 7.5f, 15f, 30f};
        invalidate();
    }

    public void startAnimation() {
        // Each call starts a new thread and replaces the field, so the stop methods reach only the
        // thread started last.
        animator = new NeedleAnimator();
        animator.start();
    }
}

/*
 * Builds a dialog from the R.layout.dialog layout and shows the title, description, icon, header
 * and buttons only when a setter supplies content, by making those views VISIBLE. The constructor
 * inflates the layout and caches view references once, and the setters work on those cached views.
 * Buttons go through configureButton. It picks the view with getButton, applies the styling for
 * that slot, and falls back to a shared listener that dismisses the dialog only if it was built
 * cancelable. Slot 4 also gets a scroll listener. It enables the button once the description has
 * been scrolled to its end, and it returns the scroll to the top one time, on the first scroll
 * event.
 */
package com.ericsson.mbbmeasurement.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;

public class AlertDialogView extends Dialog {
    /**
     * Slot numbers accepted by setButton and setButtonWithListener; getButton returns null for any
     * other number.
     */
    public static final int BUTTON_1 = 1;
    public static final int BUTTON_2 = 2;
    public static final int BUTTON_3 = 3;
    public static final int BUTTON_4 = 4;
    public static final int BUTTON_5 = 5;
    public static final int BUTTON_6 = 6;
    /**
     * Click handler installed on every button that is configured without its own listener; one
     * instance is shared by all slots.
     */
    private final DismissOnClickListener dismissListener = new DismissOnClickListener();
    private TextView titleView;
    private LinearLayout headerLayout;
    private TextView descriptionView;
    private ImageView iconView;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button fifthButton;
    private Button sixthButton;
    /**
     * Kept in this class so DismissOnClickListener can decide whether a default button click
     * closes the dialog.
     */
    private boolean cancelable;
    /**
     * Cleared after the first scroll event, so the jump back to the top in setupScrollListener
     * happens only once per dialog.
     */
    public boolean autoScrollPending = Boolean.TRUE;
    private ScrollView scrollView;
    private TextView styledDescriptionView;
    private TextView styledTitleView;
    public View customView;

    /**
     * Passes cancelable and cancelListener to Dialog, then runs initViews so the cached view
     * references exist before any setter is called.
     */
    public AlertDialogView(Context context, boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable,
                cancelListener
        );
        this.cancelable = cancelable;
        this.initViews();
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title leaves both the title view and the header unchanged.
        if (title != null) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(title);
            // The title sits inside the header container, so the header must be revealed as well.
            this.showHeader();
        }

    }

    /**
     * The no-title feature must be requested before setContentView, or the window rejects it.
     * Buttons 1 to 3, 5 and 6 are looked up here; button 4 is found on demand in getButton.
     */
    private void initViews() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog);
        this.firstButton = findViewById(R.id.button1);
        this.secondButton = findViewById(R.id.button2);
        this.thirdButton = findViewById(R.id.button3);
        this.fifthButton = findViewById(R.id.button5);
        this.sixthButton = findViewById(R.id.button6);
        this.titleView = findViewById(R.id.title);
        this.descriptionView = findViewById(R.id.description);
        this.iconView = findViewById(R.id.icon);
        this.headerLayout = findViewById(R.id.header);
    }

    /**
     * Shared by setTitle, setPrimaryTitle and setIcon. Only a GONE header is switched to VISIBLE,
     * so an INVISIBLE header stays hidden.
     */
    private void showHeader() {
        if (this.headerLayout != null && this.headerLayout.getVisibility() == View.GONE) {
            this.headerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the content container on each call and appends v after its existing children, so
     * two calls add two views.
     */
    public void addContentView(View v) {
        LinearLayout contentLayout = findViewById(R.id.content);
        contentLayout.addView(v);
    }

    /**
     * Dark-theme variant of setTitle that restyles the same title view. It clears the padding of
     * layoutPad and the title's margins, sets text size 25, start gravity, mixed case and the
     * asset font. A null title changes nothing.
     */
    public void setPrimaryTitle(CharSequence title) {
        if (title != null) {
            LinearLayout layoutPad = findViewById(R.id.layoutPad);
            layoutPad.setPadding(0, 0, 0, 0);
            this.styledTitleView = findViewById(R.id.title);
            this.styledTitleView.setBackgroundColor(this.getContext().getResources().getColor(R.color.Dark_theme_palette_Tile_L2));
            this.styledTitleView.setTextColor(this.getContext().getResources().getColor(R.color.Dark_theme_palette_Text));
            // The cast requires the title's parent to be a LinearLayout; with any other parent it
            // throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.styledTitleView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            this.styledTitleView.setLayoutParams(params);
            this.styledTitleView.setTextSize(25);
            this.styledTitleView.setTypeface(this.loadFont());
            this.styledTitleView.setGravity(Gravity.START);
            this.styledTitleView.setAllCaps(Boolean.FALSE);
            this.styledTitleView.setTypeface(this.loadFont());
            this.styledTitleView.setVisibility(View.VISIBLE);
            this.styledTitleView.setText(title);
            this.showHeader();
        }
    }

    /**
     * Restyles the description view and shows text whose link spans respond to taps through
     * LinkMovementMethod. The header line is given the same background color. Null text changes
     * nothing.
     */
    public void setStyledDescription(Spannable text) {
        if (text != null) {
            this.styledDescriptionView = findViewById(R.id.description);
            this.styledDescriptionView.setTextAppearance(this.getContext(), R.style.DarkThemeUI_Alert_Text);
            this.styledDescriptionView.setBackgroundColor(this.getContext().getResources().getColor(R.color.Dark_theme_palette_Tile_L2));
            this.styledDescriptionView.setTypeface(this.loadFont());
            this.styledDescriptionView.setVisibility(View.VISIBLE);
            this.styledDescriptionView.setText(text);
            this.styledDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            findViewById(R.id.LayoutHeaderLine).setBackgroundColor(this.getContext().getResources().getColor(R.color.Dark_theme_palette_Tile_L2));
        }
    }

    public void setDescription(CharSequence text) {
        if (text != null) {
            this.descriptionView.setVisibility(View.VISIBLE);
            this.descriptionView.setText(text);
            // The text appearance is applied after the text is set, so the style's text attributes
            // override the view's current ones.
            this.descriptionView.setTextAppearance(this.getContext(), R.style.DarkThemeUI_Alert_Text);
        }

    }

    /**
     * The argument itself is not checked. The guard only skips the call when the layout has no
     * icon view.
     */
    public void setIcon(int resId) {
        if (this.iconView != null) {
            this.iconView.setVisibility(View.VISIBLE);
            this.iconView.setImageResource(resId);
            this.showHeader();
        }
    }

    /**
     * Same as setDescription except that it keeps the current text appearance and makes link spans
     * clickable.
     */
    public void setLinkableDescription(Spannable text) {
        if (text != null) {
            this.descriptionView.setVisibility(View.VISIBLE);
            this.descriptionView.setText(text);
            this.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Shared body of both public button setters. A null title keeps the current text, leftDrawable
     * 0 means no drawable, and a null listener installs dismissListener. For every slot except 4
     * the text color becomes -1, which as an ARGB int is opaque white (0xFFFFFFFF). Slot 4 keeps
     * the color that its scroll listener sets.
     */
    private void configureButton(int buttonNumber, CharSequence title, int leftDrawable, View.OnClickListener lis) {
        // For numbers outside 1 to 6, getButton returns null and the next call on the button
        // throws NullPointerException.
        Button button = this.getButton(buttonNumber);
        if (title != null) {
            button.setText(title);
            if (buttonNumber != 4) {
                button.setTextColor(-1);
            }
        }

        if (leftDrawable != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(this.getContext().getResources().getDrawable(leftDrawable), null, null, null);
        }

        button.setOnClickListener(lis == null ? this.dismissListener : lis);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the view for a slot and makes it visible. Slots 4, 5 and 6 are restyled on every
     * call, so calling setButton again reapplies their styling.
     */
    private Button getButton(int buttonNumber) {
        switch (buttonNumber) {
            case 1:
                this.firstButton.setVisibility(View.VISIBLE);
                return this.firstButton;
            case 2:
                this.secondButton.setVisibility(View.VISIBLE);
                return this.secondButton;
            case 3:
                this.thirdButton.setVisibility(View.VISIBLE);
                return this.thirdButton;
            case 4:
                // Slot 4 is looked up here, using the button3 id, instead of in initViews. It is
                // then styled and attached to the scroll gate.
                this.fourthButton = findViewById(R.id.button3);
                this.fourthButton.setTextAppearance(this.getContext(), R.style.DarkThemeUI_WELCOME_Button);
                this.fourthButton.setBackgroundColor(this.getContext().getResources().getColor(R.color.Dark_theme_palette_Tile_L2));
                this.fourthButton.setGravity(Gravity.END);
                this.fourthButton.setAllCaps(Boolean.FALSE);
                this.fourthButton.setTypeface(this.loadFont());
                this.fourthButton.setVisibility(View.VISIBLE);
                // Each call adds another scroll listener. The listener reads fourthButton, so that
                // field must already be assigned at this point.
                this.setupScrollListener();
                return this.fourthButton;
            case 5:
                this.fifthButton.setVisibility(View.VISIBLE);
                this.fifthButton.setBackgroundColor(this.getContext().getResources().getColor(R.color.Dark_theme_palette_Tile_L2));
                this.fifthButton.setGravity(Gravity.CENTER);
                this.fifthButton.setAllCaps(Boolean.FALSE);
                this.fifthButton.setTypeface(this.loadFont());
                this.fifthButton.setTextColor(this.getContext().getResources().getColor(R.color.Dark_theme_palette_Text));
                // The size is in scaled pixels, the default unit of TextView.setTextSize.
                this.fifthButton.setTextSize(22);
                return this.fifthButton;
            case 6:
                this.sixthButton.setVisibility(View.VISIBLE);
                this.sixthButton.setBackgroundColor(this.getContext().getResources().getColor(R.color.Dark_theme_palette_Tile_L2));
                this.sixthButton.setGravity(Gravity.CENTER);
                this.sixthButton.setAllCaps(Boolean.FALSE);
                this.sixthButton.setTypeface(this.loadFont());
                this.sixthButton.setTextColor(this.getContext().getResources().getColor(R.color.Dark_theme_palette_Text));
                this.sixthButton.setTextSize(22);
                return this.sixthButton;
            default:
                return null;
        }
    }

    public void setButtonWithListener(int buttonNumber, CharSequence title, View.OnClickListener listener) {
        this.configureButton(buttonNumber, title, 0, listener);
    }

    public void setButton(int buttonNumber, CharSequence title) {
        this.configureButton(buttonNumber, title, 0, null);
    }

    /**
     * Loads a new Typeface on every call from the asset path held in the default_font string, so
     * each styled view triggers its own load.
     */
    public Typeface loadFont() {
        return Typeface.createFromAsset(this.getContext().getAssets(), this.getContext().getResources().getString(R.string.default_font));
    }

    /**
     * Gate for slot 4. The button is enabled and shown in the link color only while scrollY plus
     * the scroll view's height reaches the description's height. For example, with a 400 px scroll
     * view and a 1000 px description, it is enabled once scrollY is 600 or more.
     */
    public void setupScrollListener() {
        this.scrollView = findViewById(R.id.scrollview);
        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (Boolean.valueOf(scrollView.getScrollY() + scrollView.getHeight() + 0 >= descriptionView.getHeight())){
                    fourthButton.setEnabled(Boolean.TRUE);
                    fourthButton.setTextColor(getContext().getResources().getColor(R.color.Dark_theme_palette_Link));
                } else {
                    fourthButton.setEnabled(Boolean.FALSE);
                    fourthButton.setTextColor(getContext().getResources().getColor(R.color.Dark_theme_palette_Grey));
                }
                // On the first scroll change, the scroll to the top is posted so it runs after the
                // current pass instead of inside the listener. Clearing the flag keeps later user
                // scrolls from being undone.
                if(autoScrollPending) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                    autoScrollPending = Boolean.FALSE;
            }
            }
        });
    }

    /**
     * Default button action. A dialog built non-cancelable ignores clicks on buttons that were
     * given no listener and stays open.
     */
    class DismissOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (AlertDialogView.this.cancelable) {
                AlertDialogView.this.dismiss();
            }
        }
    }
}

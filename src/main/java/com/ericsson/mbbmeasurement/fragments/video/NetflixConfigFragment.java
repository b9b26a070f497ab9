/*
 * Edits the Netflix video id and test duration kept in the app config. onViewCreated loads the
 * stored values. The send button, or Done on the keyboard, normalises the input with
 * UrlParser.extractNetflixId, applies the length rules in updateVideoId, then saves. Tapping the
 * duration opens a bottom-sheet picker limited to 02:00 through 15:00, and Done writes "mm:ss"
 * back and saves it. The id is read with getAppVersion and saved with setOperatorCode. The
 * duration is read with getLastSyncTime and saved with setCarrierName.
 */
package com.ericsson.mbbmeasurement.fragments.video;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.playback.metrics.AppUtils;
import app.playback.metrics.UrlParser;

import com.ericsson.mbbmeasurement.MyApplication;
import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.config.RemoteConfigHelper;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

public class NetflixConfigFragment extends BaseMeasurementFragment implements View.OnClickListener, MainPagerActivity.PagerCallback {

    private View rootView;

    private Button sendIdButton;
    private Button doneButton;
    private Button cancelButton;
    private TextView videoIdInput;
    private TextView durationText;
    private String videoId;
    private String videoDuration;

    /**
     * An id is accepted only when longer than this, so 8 or more characters; the same limit picks
     * the text colour.
     */
    private final static int MAX_ID_LENGTH = 7;

    private NumberPicker minutesPicker;
    private NumberPicker secondsPicker;

    private void showTimeoutDialog() {
////////////Choose duration of action - Dialog below/////////////////////
        String tempStr[] = durationText.getText().toString().split(":");

        String minutes = tempStr[0];
        String seconds = tempStr[1];

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(R.layout.netflix_set_timeout_numberpicker);

        mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        Window window = mBottomSheetDialog.getWindow();

        minutesPicker = window.findViewById(R.id.timePickerMinutes);
        minutesPicker.setMinValue(2);
        minutesPicker.setMaxValue(15);
        minutesPicker.setClickable(false);
        // Displayed values must number max - min + 1 = 14; entry i shows i+2, so index 0 shows
        // "02" and index 13 shows "15".
        String[] displayedValuesMinutes = new String[14];
        for(int i = 0; i <= 13; i++) {
            displayedValuesMinutes[i] = String.format("%02d", i+2);
        }
        minutesPicker.setDisplayedValues(displayedValuesMinutes);
        minutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutesPicker.setValue(Integer.parseInt(minutes));

        secondsPicker = window.findViewById(R.id.timePickerSeconds);
        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        secondsPicker.setClickable(false);
        // Sixty labels for values 0 to 59, zero-padded, so 5 shows as "05".
        String[] displayedValuesSeconds = new String[60];
        for(int i = 0; i <= 59; i++) {
            displayedValuesSeconds[i] = String.format("%02d", i);
        }
        secondsPicker.setDisplayedValues(displayedValuesSeconds);
        secondsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        secondsPicker.setValue(Integer.parseInt(seconds));

        minutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.i("newValue minutes", String.valueOf(newVal));
                // Reaching 15 minutes caps seconds at 0, so the longest duration is 15:00; any
                // other minute allows 0 to 59.
                if(newVal == 15) {
                    secondsPicker.setMaxValue(0);
                } else{
                    secondsPicker.setMaxValue(59);
                }
            }
        });
        secondsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.i("newValue seconds", String.valueOf(newVal));
            }
        });

        doneButton = window.findViewById(R.id.btnSetTimeoutDone);
        cancelButton = window.findViewById(R.id.btnSetTimeoutCancel);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: minutes 3 and seconds 7 give "03:07".
                durationText.setText(String.format("%02d", minutesPicker.getValue())+":"
                        +String.format("%02d", secondsPicker.getValue()));
                if(!videoDuration.equals(durationText.getText().toString()))
                    videoDuration = durationText.getText().toString();
                Log.i("videoDuration", videoDuration);
                // Saved after every Done press, whether or not the value changed.
                saveVideoDuration();
                mBottomSheetDialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.cancel();
            }
        });

        mBottomSheetDialog.show();
    }

    private void loadSavedValues() {
        videoId = ((MyApplication)getActivity().getApplication()).getAppConfig().getAppVersion();
        // The stored id is shown only when it differs from the default; otherwise the field stays
        // empty and the hint shows the default.
        if (!videoId.equals(RemoteConfigHelper.getDefaultNetflixVideoId(getContext()))) videoIdInput.setText(videoId);
        videoDuration = ((MyApplication)getActivity().getApplication()).getAppConfig().getLastSyncTime();
        durationText.setText(videoDuration);
    }

    public static NetflixConfigFragment newInstance() {
        return new NetflixConfigFragment();
    }

    private void saveVideoId() {
        ((MyApplication)getActivity().getApplication()).getAppConfig().setOperatorCode(videoId);
    }

    private void saveVideoDuration() {
        ((MyApplication)getActivity().getApplication()).getAppConfig().setCarrierName(videoDuration);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.netflix_config_fragment, container, false);

        videoIdInput = rootView.findViewById(R.id.txt_video_url);
        TextInputLayout videoInputContainer = rootView.findViewById(R.id.txt_url_container);
        // The hint adds the default id in parentheses so an empty field still tells the user what
        // will be used.
        videoInputContainer.setHint(getString(R.string.URl_or_video_id_hint) + " ("+RemoteConfigHelper.getDefaultNetflixVideoId(getContext())+")");
        sendIdButton = rootView.findViewById(R.id.send_id);
        durationText = (TextView) rootView.findViewById(R.id.textview_duration);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });

        loadSavedValues();

        sendIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.hideKeyboard(view);
                // The field is replaced with the extracted id first, because updateVideoId reads
                // the field, not the raw input.
                videoIdInput.setText(UrlParser.extractNetflixId(videoIdInput.getText().toString()));
                updateVideoId();

                saveVideoId();
                Log.i("videoId", videoId);

            }
            });

        videoIdInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void afterTextChanged(Editable arg0) {
                videoIdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                //Change color of text on enter new character
                if(videoIdInput.getText().length() > MAX_ID_LENGTH) {
                    videoIdInput.setTextColor(ContextCompat.getColor(getContext(), R.color.Dark_theme_palette_Text));
                } else {
                    videoIdInput.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2,
                                      int arg3) {
            }
        });

        videoIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard's Done action runs the same path as the send button.
                    sendIdButton.performClick();
                    return true;
                }
                return false;
            }
        });

        durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeoutDialog();
            }
        });
    }

    private void updateVideoId() {

        // Longer than MAX_ID_LENGTH replaces videoId. Lengths 1 to 7 keep the previous videoId, so
        // saveVideoId stores the old value again; for example "abc" changes nothing.
        if(videoIdInput.getText().length() > MAX_ID_LENGTH)
        { if(!(videoId.equals(videoIdInput.getText().toString())))
            videoId = videoIdInput.getText().toString();
        }
        // An empty field falls back to the default id, which saveVideoId then stores.
        if(videoIdInput.getText().length() == 0) {
            videoId = RemoteConfigHelper.getDefaultNetflixVideoId(getContext());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void handleBack() {

    }

    @Override
    public MainPagerActivity.PagerCallback getChildHandler() {
        return this;
    }

    @Override
    public boolean canHandleBack() {
        // Returns true in every case, while handleBack does nothing, so a back press routed here
        // causes no change in this fragment.
        return true;
    }

}

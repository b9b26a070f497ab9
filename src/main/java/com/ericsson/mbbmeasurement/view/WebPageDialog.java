/*
 * Lets the user edit a list of extra web page URLs kept as one string in the default shared
 * preferences. Construction inflates the layout and loads the saved list into urlList, which backs
 * a multi-choice ListView through an ArrayAdapter. Add shows a loading overlay and then calls
 * addUrl, which normalizes the text and rejects duplicates; verifyUrl checks the format and makes
 * an HTTP request on a background task, and only a reachable page is appended. Remove drops the
 * checked rows. Save writes the whole list back under the same key and dismisses, while Cancel
 * dismisses without writing, so edits persist only through Save.
 */
package com.ericsson.mbbmeasurement.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.activation.ListParser;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.settings.MultiSelectListPreference;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class WebPageDialog extends AlertDialogView implements View.OnClickListener
{
    private EditText urlInput;
    private ListView listView;
    private ArrayList<String> urlList;
    private ViewGroup loadingLayout;
    /**
     * Add is refused once the adapter already holds this many rows.
     */
    private final int maxPages = 5;

    public WebPageDialog(Context context, boolean closeActivityOnCancel, DialogInterface.OnCancelListener onCancelListener) {
        super(context, closeActivityOnCancel, onCancelListener);
        // Must be assigned before initViews, which reads context to inflate views and load
        // preferences.
        this.context = context;
        initViews();
    }

    private Context context;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_page_dialog_add:
                // Checked before the overlay is shown, so a refused add never leaves it visible.
                if (listView.getAdapter().getCount() == maxPages) {
                    if (context != null)
                        Toast.makeText(context, "Reached maximum limit", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Each exit path of addUrl and verifyUrl hides the overlay again.
                showLoading(true);
                addUrl(urlInput.getText().toString());
                break;

            case R.id.web_page_dialog_remove:
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                if (urlList.size() > 0) {
                    // Walks from the end so a removal never shifts an index still to be visited;
                    // with rows 1 and 3 checked out of 5, removing 3 first leaves row 1 in place.
                    for (int i = urlList.size() - 1; i >= 0; --i)
                        if (checked.get(i, false)) {
                            urlList.remove(i);
                        }
                    // Checked states are kept by position, so rows that shifted into a removed
                    // row's index would otherwise show as checked.
                    for(int i = 0; i < urlList.size(); i++) {
                            listView.setItemChecked(i, false);
                    }
                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
                    // The adapter stores urlList itself, so editing the list and notifying is
                    // enough to redraw.
                    adapter.notifyDataSetInvalidated();
                }
                break;
        }
    }

    private void verifyUrl(String url) {
        if (URLUtil.isValidUrl(url)) {
            new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    URL myurl;
                    boolean successfullyConnect = true;
                    HttpURLConnection con;
                    try {
                        // This static setting applies to every HttpURLConnection in the process,
                        // not just this request.
                        HttpURLConnection.setFollowRedirects(true);
                        myurl = new URL(params[0]);
                        con = (HttpURLConnection) myurl.openConnection();

                        int status = con.getResponseCode();
                        // Only 301, 302 and 303 are followed here, and only for one hop; a second
                        // redirect leaves a 3xx status and counts as unreachable.
                        boolean redirect = (status != HttpURLConnection.HTTP_OK && (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER)) ? true : false;

                        if (redirect) {

                            // get redirect url from "location" header field
                            String newUrl = con.getHeaderField("Location");
                            // open the new connnection again
                            con = (HttpURLConnection) new URL(newUrl).openConnection();

                        }
                        // Without a redirect this asks the first connection again and gets its
                        // stored status.
                        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            successfullyConnect = false;
                        }
                    } catch (Exception e) {
                        // Any failure, including a malformed URL or a missing Location header that
                        // makes new URL throw, is reported as unreachable.
                        e.printStackTrace();
                        successfullyConnect = false;
                    }
                    return successfullyConnect;
                }

                @Override
                protected void onPostExecute(Boolean successfullyConnect) {
                    // Runs on the main thread, so it can touch the views and the adapter directly.
                    if (!successfullyConnect) {
                        if (context != null) {
                            Toast.makeText(context, "Incorrect Url", Toast.LENGTH_SHORT).show();
                        }
                        urlInput.setText("");

                    } else {
                        // Stores the normalized URL passed in, not the address reached after a
                        // redirect.
                        urlList.add(url);
                        urlInput.setText("");
                        ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                    showLoading(false);
                }
            }.execute(url);
        } else {
            if (context != null)
            Toast.makeText(context, "Incorrect Url", Toast.LENGTH_SHORT).show();
            urlInput.setText("");
            showLoading(false);
        }
    }

    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.web_page_dialog, null);
        addContentView(dialogView);
        urlList = new ArrayList<>();
        setTitle(context.getString(R.string.additional_website_title));
        setDescription(context.getString(R.string.additional_website_summary));

        // The plain title and description set above are replaced by spanned versions;
        // AbsoluteSizeSpan with an int takes pixels, so 60 and 50 do not scale with density.
        SpannableString spannableTitle = new SpannableString(context.getString(R.string.additional_website_title));
        spannableTitle.setSpan(new ForegroundColorSpan(
                        getContext().getResources().getColor(R.color.Dark_theme_palette_Text)), 0,
                spannableTitle.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTitle.setSpan(new AbsoluteSizeSpan(60), 0, spannableTitle.length(),0);
        this.setTitle(spannableTitle);
        SpannableString spannableSum = new SpannableString(context.getString(R.string.additional_website_summary));
        spannableSum.setSpan(new ForegroundColorSpan(
                        getContext().getResources().getColor(R.color.Dark_theme_palette_Text)), 0,
                spannableSum.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableSum.setSpan(new AbsoluteSizeSpan(50), 0, spannableSum.length(),0);
        this.setLinkableDescription(spannableSum);

        ImageButton addButton = (ImageButton) dialogView.findViewById(R.id.web_page_dialog_add);
        ImageButton removeButton = (ImageButton) dialogView.findViewById(R.id.web_page_dialog_remove);
        CheckBox allCheck = (CheckBox) dialogView.findViewById(R.id.web_page_dialog_check);

        urlInput = (EditText) dialogView.findViewById(R.id.web_page_dialog_url);
        listView = (ListView) dialogView.findViewById(R.id.web_page_dialog_list);
        loadingLayout = (RelativeLayout) dialogView.findViewById(R.id.web_page_dialog_loading_layout);
        setButtonWithListener(2, "Save", new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Persists the whole current list, so any rows added or removed are saved
                // together; commit writes synchronously before the dialog closes.
                editor.putString(context.getString(R.string.w3c_additional_website_key), MultiSelectListPreference.joinValues(urlList.toArray(new String[0])));
                editor.commit();
                dismiss();
            }
        });
        setButtonWithListener(3, "Cancel", new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Leaves the stored string untouched; the next dialog reloads it, discarding
                // unsaved edits.
                WebPageDialog.super.dismiss();
            }
        });

        addButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);


        allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Applies the box's state to every row the adapter currently holds.
                for(int i = 0; i < listView.getAdapter().getCount(); i++) {
                    listView.setItemChecked(i, isChecked);
                }
            }
        });
        // Reads the same key that Save writes, with an empty string when nothing has been stored
        // yet.
        urlList.addAll(ListParser.parse(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.w3c_additional_website_key), "")));
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, urlList);
        listView.setAdapter(listAdapter);

        // Multiple choice is what makes getCheckedItemPositions meaningful for Remove.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    private void addUrl(String url) {
        // Empty input does nothing except hide the overlay.
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("http"))
                url = "http://" + url;
            for (int i = 0; i < urlList.size(); i++) {
                if (url.equalsIgnoreCase(urlList.get(i))) {
                    if (context != null)
                        Toast.makeText(context, "Page already exists", Toast.LENGTH_SHORT).show();
                    showLoading(false);
                    return;
                }
            }
            verifyUrl(url);
        } else
            showLoading(false);
    }

    private void showLoading(boolean show){
        // GONE also removes the overlay from layout, so it takes up no space while hidden.
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

/*
 * Feeds a list of HTML-formatted legal notices to a BaseAdapter and renders each string with
 * Html.fromHtml in the default font loaded from assets.
 */
package com.ericsson.mbbmeasurement.activity.x;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;

import java.util.List;

public class LegalNoticeAdapter extends BaseAdapter {
    private List<String> notices;
    private Context context;

    public LegalNoticeAdapter(Context context, List<String> notices) {
        this.notices = notices;
        this.context = context;
        // Changes the caller's list in place: appends a line break to the entry at index size/2 -
        // 1 (index 4 for 10 notices), then inserts a header at index 0, which shifts every notice
        // down by one. The list needs at least two entries, or the index is -1 and get throws.
        notices.set((notices.size()/2)-1, notices.get((notices.size()/2)-1).concat("<br>"));
        this.notices.add(0, "<br><h5> The following sets forth attribution notices for third party software that may be contained in portions of the NPT Android application.</h5>");
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int i) {
        return notices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;

        // A recycled row view is reused when one is passed in; a new row is inflated only when the
        // view is null.
        if (v == null)
        {
            v = LayoutInflater.from(context).inflate(R.layout.list_item_legal_notice, viewGroup, false);
        }

        String notice = (String) this.getItem(i);

        TextView textView = v.findViewById(R.id.text1);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.default_font)));
        textView.setText(Html.fromHtml(notice));

        return v;
    }
}

/*
 * Shows check-report entries in a RecyclerView: each row is inflated from the check report item
 * layout, and binding copies one CheckReportItem's icon, title, subtitle and link into the row's
 * four views. The items list is read on every bind and count, so whoever changes it must notify
 * the adapter afterwards.
 */
package com.ericsson.mbbmeasurement.activity.x;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ericsson.mbbmeasurement.R;

import java.util.List;

public class CheckReportAdapter extends RecyclerView.Adapter<CheckReportAdapter.CheckReportViewHolder> {

    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, where the position
     * indexes into it.
     */
    public List<CheckReportItem> items;
    Context context;

    public CheckReportAdapter(List<CheckReportItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CheckReportViewHolder holder, int position) {

        holder.statusImage.setImageResource(items.get(position).getIconResId());

        holder.titleView.setText(items.get(position).getTitle());
        holder.subtitleView.setText(items.get(position).getSubtitle());
        String linkText = items.get(position).getLinkText();
        boolean linkVisible = items.get(position).isLinkVisible();

        holder.linkView.setText(linkText);
        // Link visibility also controls the subtitle: when the item reports its link as hidden,
        // both the link and the subtitle are set to GONE, so they take no space in the row.
        if (linkVisible) {
            holder.linkView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.linkView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.GONE);
        }


        // A click listener is attached only when the link text is non-empty and the item has a
        // listener; otherwise the link view keeps whatever listener it already had.
        if (linkText != null && !linkText.isEmpty()) {
            if (items.get(position).getOnClickListener() != null) {
                holder.linkView.setOnClickListener(items.get(position).getOnClickListener() );
            }
        }
    }

    @Override
    public CheckReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_report_item, parent, false);
        CheckReportViewHolder vh = new CheckReportViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four row views once for each inflated layout, so binding does not repeat
     * findViewById.
     */
    public class CheckReportViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView linkView;
        private ImageView statusImage;

        public CheckReportViewHolder(View v) {
            super(v);
            statusImage = v.findViewById(R.id.prerequisite_card_status_imageView);
            titleView = v.findViewById(R.id.prerequisite_card_title);
            subtitleView = v.findViewById(R.id.prerequisite_card_subtitle);
            linkView = v.findViewById(R.id.prerequisite_card_solution_link);
        }
    }
}

/*
 * Supplies a two-level menu to an ExpandableListView. groups is an ordered list of header titles,
 * and the children and childDescriptions maps use those titles as keys to lists of item titles and
 * their descriptions. Group and child positions index into these lists, so each header needs an
 * entry in both maps, and each description list must be at least as long as its child list.
 * getChildView shows a child's title and description and picks an icon by matching the title
 * against string resources; the group position decides which set of titles is checked. Headers are
 * drawn in a bold font and children in the default font, both loaded from assets.
 */
package com.ericsson.mbbmeasurement.fragments.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;

import java.util.HashMap;
import java.util.List;

/**
 * The <code>MenuExpandableAdapter</code> is an adapter for the menu list.
 */
public class MenuExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflation, for string, colour and drawable lookups, and for font assets.
     */
    private Context context;
    private List<String> groups; // header names
    private HashMap<String, List<String>> children; // child data with group
    // header as key
    private HashMap<String, List<String>> childDescriptions; //description for each child

    public MenuExpandableAdapter(Context context, List<String> groups,
                                 HashMap<String, List<String>> children,
                                 HashMap<String, List<String>> childDescriptions) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.childDescriptions = childDescriptions;
        // Writes the whole description map to standard output each time an adapter is built.
        System.out.println("********" + childDescriptions);
    }

    /**
     * Returns the bold font
     */
    private Typeface boldTypeface() {
        // Loads a new Typeface on each call, from the asset path named by a string resource.
        return Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.EricssonHildaBold));
    }

    /**
     * Returns the default font
     */
    private Typeface defaultTypeface() {
        // Like boldTypeface, creates a new Typeface on every call, here from the default font's
        // asset path.
        return Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.default_font));
    }

    /**
     * Looks up the header title at groupPosition, then the child list stored under it; a header
     * missing from the map throws a NullPointerException.
     */
    public Object getChild(int groupPosition, int childPosititon) {
        return this.children.get(this.groups.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * Ids are just positions within a group, which agrees with hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        // Only a null convertView is inflated; otherwise the recycled row's views are updated in
        // place. Inflating with a null parent means the layout attributes on the layout's root are
        // not applied.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_view_menu_item_linear, null);
        }

        TextView txtListChild = convertView
                .findViewById(R.id.listview_item_title);
        TextView shortDescription = (TextView) convertView.findViewById(R.id.listview_item_short_description);
        // The description is looked up with the same group and child positions as the title.
        shortDescription.setText(getChildDescription(groupPosition, childPosition));
        txtListChild.setTypeface(defaultTypeface());
        ImageView image = (ImageView) convertView.findViewById(R.id.listview_image_no_background);
        // Group 0 holds the test items, group 1 on-demand video and group 2 browsing. Within a
        // group, each title is compared with a string resource, and a matching block sets the
        // icon, background and padding. A title that matches none keeps whatever image the view
        // already had, and groups past 2 change no icon.
        switch (groupPosition) {
            case 0: //tests
                if (childText.equals(context.getString(R.string.ookla_test_item_title))) {
                    image.setImageResource(R.drawable.ic_ookla_icon_circle);
                    // The Ookla entry changes no background and sets its padding to -1 on every
                    // side.
                    image.setPadding(-1, -1, -1, -1);
                    image.invalidate();
                }
                if (childText.equals(context.getString(R.string.network_test_item_title))) {
                    image.setImageResource(R.drawable.ic_network_check_black_24dp);
                    image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_circle));
                    // Line-art icons sit on a circle background, with padding to inset them; the
                    // traceroute icon uses 12 instead of 15.
                    image.setPadding(15, 15, 15, 15);
                    image.invalidate();
                }
                if (childText.equals(context.getString(R.string.traceroute_item_title))) {
                    image.setImageResource(R.drawable.ic_linear_scale_black_24dp);
                    image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_circle));
                    image.setPadding(12, 12, 12, 12);
                    image.invalidate();
                }
                if (childText.equals(context.getString(R.string.call_item_title))) {
                    image.setImageResource(R.drawable.ic_call_black_24dp);
                    image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_circle));
                    image.setPadding(15, 15, 15, 15);
                    image.invalidate();
                }
                break;
            case 1: //on demand video
                if (childText.equals(context.getString(R.string.netflix_item_title))) {
                    image.setImageResource(R.drawable.ic_netflix_icon_circle);
                    // Video service logos are drawn on a transparent background with no padding,
                    // except the generic video icon, which keeps 15 on each side.
                    image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_transparent));
                    image.setPadding(0, 0, 0, 0);
                    image.invalidate();
                }
                if (childText.equals(context.getString(R.string.youtube_native_item_title))) {
                    image.setImageResource(R.drawable.youtube_social_circle_red_small);
                    image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_transparent));
                    image.setPadding(0, 0, 0, 0);
                    image.invalidate();
                }
                if (childText.equals(context.getString(R.string.youtube_item_title))) {
                    image.setImageResource(R.drawable.youtube_social_circle_black_small);
                    image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_transparent));
                    image.setPadding(0, 0, 0, 0);
                    image.invalidate();
                }
                if (childText.equals(context.getString(R.string.youtube_iframe_item_title))) {
                    image.setImageResource(R.drawable.youtube_social_circle_white_small);
                    image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_transparent));
                    image.setPadding(0, 0, 0, 0);
                    image.invalidate();
                }
                if (childText.equals(context.getString(R.string.video_item_title))) {
                    image.setImageResource(R.drawable.ic_ondemand_video_white);
                    image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_transparent));
                    image.setPadding(15, 15, 15, 15);
                    image.invalidate();
                }
                if (childText.equals(context.getString(R.string.facebook_item_title))) {
                    image.setImageResource(R.drawable.facebook_icon);
                    image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_transparent));
                    image.setPadding(0, 0, 0, 0);
                    image.invalidate();
                }
                if (childText.equals(context.getString(R.string.youku_item_title))) {
                    image.setImageResource(R.drawable.youku_logo_circle_small);
                    image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_transparent));
                    image.setPadding(0, 0, 0, 0);
                    image.invalidate();
                }
                break;
            case 2: //browsing
                if (childText.equals(context.getString(R.string.web_via_w3c_title))) {
                    image.setImageResource(R.drawable.web_browsing_w3c_circle);
                    image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_transparent));
                    image.setPadding(0, 0, 0, 0);
                    image.invalidate();
                }
        }

        // The title is set last, after the icon has been chosen from the same text.
        txtListChild.setText(childText);
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        // Counts the child list stored under the group's header, using the same map lookup as
        // getChild.
        return this.children.get(this.groups.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group rows are inflated the same way as child rows, with no parent.
            convertView = infalInflater.inflate(R.layout.list_group_menu, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle);
        // Each call creates a new bold Typeface from assets and applies the theme text colour
        // again.
        lblListHeader.setTypeface(boldTypeface());
        lblListHeader.setTextColor(context.getResources().getColor(R.color.Dark_theme_palette_Text));
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child row is reported as selectable.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Method to return the description for each test title
     */
    private String getChildDescription(int groupPosition, int childPosition) {

        // Same lookup as getChild but in childDescriptions, so the description list for a header
        // must have an entry at childPosition.
        return this.childDescriptions.get(this.groups.get(groupPosition)).get(childPosition);
    }
}

/*
 * Builds a menu of media test entries, one for each media flag enabled in the stored license, and
 * opens the matching container fragment when an entry is tapped. onCreateView turns each enabled
 * flag into a map of title, subtitle and icon id, all held as SpannableString, and a SimpleAdapter
 * binds these maps to the list rows. onItemClick reads the title back from the tapped row and
 * compares it with each title string resource to pick the fragment. The chosen fragment replaces
 * the frame container, and the step is added to the back stack under one shared tag. Row order
 * follows the order of the flag checks.
 */
package com.ericsson.mbbmeasurement.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.fragments.video.ThreeTabsFragment;
import com.ericsson.mbbmeasurement.fragments.video.TabsContainerFragment;
import com.ericsson.mbbmeasurement.fragments.video.YoukuContainerFragment;
import com.ericsson.mbbmeasurement.fragments.video.YoutubeContainerFragment;
import com.ericsson.mbbmeasurement.fragments.video.YoutubeFragment;
import com.ericsson.mbbmeasurement.fragments.video.YoutubeNativeContainerFragment;
import com.ericsson.mbbmeasurement.fragments.video.VideoContainerFragment;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaMenuFragment extends BaseMeasurementFragment implements AdapterView.OnItemClickListener, MainPagerActivity.BackHandler {

    /**
     * Map keys shared by the row maps and the adapter's from array; onItemClick reads the title
     * back through KEY_TITLE.
     */
    private static final String KEY_TITLE = "listview_title";
    private static final String KEY_SUBTITLE = "listview_subtitle";
    private static final String KEY_IMAGE = "listview_image";

    /**
     * Back stack name used by every transaction opened from this menu.
     */
    private static final String MEDIA_TAG = "Media";
    Context context;
    private View rootView;
    private ListView menuList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.list_view_menu, container, false);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
        super.setListener(this);

        List<HashMap<String, Object>> aList = new ArrayList<>();
        // Each license flag below adds one row, and with no flag set the list is empty. The checks
        // run in a fixed order, which becomes the row order.
        LicenseInfo licenseInfo = AppPreferences.getInstance(getContext()).getLicense();

        if (licenseInfo.isMediaNetflixFlag()) {
            HashMap<String, Object> contentList = new HashMap<>();
            contentList.put(KEY_TITLE, new SpannableString(getResources().getString(R.string.netflix_item_title)));
            contentList.put(KEY_SUBTITLE, new SpannableString(getResources().getString(R.string.netflix_Item_Sub_Title)));
            // The icon is stored as the drawable id in text form. SimpleAdapter binds a text value
            // to an ImageView by parsing it as a resource id, falling back to a URI, so it needs
            // the number and not the drawable itself.
            contentList.put(KEY_IMAGE, new SpannableString(Integer.toString(R.drawable.ic_netflix_icon_circle)));
            aList.add(contentList);
        }

        if (licenseInfo.isMediaYoutubeNativeFlag()) {
            HashMap<String, Object> contentList = new HashMap<>();
            contentList.put(KEY_TITLE, new SpannableString(getResources().getString(R.string.youtube_native_item_title)));
            contentList.put(KEY_SUBTITLE, new SpannableString(getResources().getString(R.string.YouTube_Native_Item_Sub_Title)));
            contentList.put(KEY_IMAGE, new SpannableString(Integer.toString(R.drawable.youtube_social_circle_red_small)));
            aList.add(contentList);
        }

        if (licenseInfo.isMediaYoutubeExoplayerFlag()) {
            HashMap<String, Object> contentList = new HashMap<>();
            contentList.put(KEY_TITLE, new SpannableString(getResources().getString(R.string.youtube_item_title)));
            contentList.put(KEY_SUBTITLE, new SpannableString(getResources().getString(R.string.YouTube_Item_Sub_Title)));
            contentList.put(KEY_IMAGE, new SpannableString(Integer.toString(R.drawable.youtube_social_circle_black_small)));
            aList.add(contentList);
        }

        if (licenseInfo.isMediaYoutubeIframeFlag()) {
            HashMap<String, Object> contentList = new HashMap<>();
            contentList.put(KEY_TITLE, new SpannableString(getResources().getString(R.string.youtube_iframe_item_title)));
            contentList.put(KEY_SUBTITLE, new SpannableString(getResources().getString(R.string.YouTube_IFrame_Item_Sub_Title)));
            contentList.put(KEY_IMAGE, new SpannableString(Integer.toString(R.drawable.youtube_social_circle_white_small)));
            aList.add(contentList);
        }

        if (licenseInfo.isMediaEricssonVideoFlag()) {
            HashMap<String, Object> contentList = new HashMap<>();
            contentList.put(KEY_TITLE, new SpannableString(getResources().getString(R.string.video_item_title)));
            contentList.put(KEY_SUBTITLE, new SpannableString(getResources().getString(R.string.Video_Item_Sub_Title)));
            contentList.put(KEY_IMAGE, new SpannableString(Integer.toString(R.drawable.video_blue_circle_background)));
            aList.add(contentList);
        }

        if (licenseInfo.isMediaFacebookExoplayerFlag()) {
            HashMap<String, Object> contentList = new HashMap<>();
            contentList.put(KEY_TITLE, new SpannableString(getResources().getString(R.string.facebook_item_title)));
            contentList.put(KEY_SUBTITLE, new SpannableString(getResources().getString(R.string.facebook_item_sub_title)));
            contentList.put(KEY_IMAGE, new SpannableString(Integer.toString(R.drawable.facebook_icon)));
            aList.add(contentList);
        }

        if (licenseInfo.isMediaYoukuExoplayerFlag()) {
            HashMap<String, Object> contentList = new HashMap<>();
            contentList.put(KEY_TITLE, new SpannableString(getResources().getString(R.string.youku_item_title)));
            contentList.put(KEY_SUBTITLE, new SpannableString(getResources().getString(R.string.Youku_Item_Sub_Title)));
            contentList.put(KEY_IMAGE, new SpannableString(Integer.toString(R.drawable.youku_logo_circle_small)));
            aList.add(contentList);
        }

        // from and to pair up by index: title, image and subtitle go to the title, image and short
        // description views of each row.
        String[] from = {KEY_TITLE, KEY_IMAGE, KEY_SUBTITLE};
        int[] to = {R.id.listview_item_title, R.id.listview_image_no_background, R.id.listview_item_short_description};
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), aList, R.layout.list_view_menu_item_linear, from, to);

        menuList = rootView.findViewById(R.id.list_view_menu);
        menuList.setAdapter(simpleAdapter);
        context = getContext();

        menuList.setOnItemClickListener(this);
        setActionBarTitle(getString(R.string.media));

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter returns the row's map, so the cast holds for the rows built in onCreateView.
        // The title is turned back into a String for the comparisons below.
        HashMap<String, Object> itemMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
        String title = ((SpannableString) itemMap.get(KEY_TITLE)).toString();

        // The tapped title is checked against each title resource in turn. As long as the titles
        // differ, at most one check matches and one fragment replaces the frame container. A title
        // that matches none does nothing.
        if (title.equals(getResources().getString(R.string.netflix_item_title))) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // addToBackStack lets a back press pop the media screen and return to this menu.
            transaction.replace(R.id.frame_container, new TabsContainerFragment()).addToBackStack(MEDIA_TAG);
            transaction.commit();
        }
        if (title.equals(getResources().getString(R.string.youtube_native_item_title))) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, new YoutubeNativeContainerFragment()).addToBackStack(MEDIA_TAG);
            transaction.commit();
        }
        if (title.equals(getResources().getString(R.string.youtube_item_title))) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, new YoutubeContainerFragment()).addToBackStack(MEDIA_TAG);
            transaction.commit();
        }
        if (title.equals(getResources().getString(R.string.youtube_iframe_item_title))) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, new YoutubeFragment()).addToBackStack(MEDIA_TAG);
            transaction.commit();
        }
        if (title.equals(getResources().getString(R.string.video_item_title))) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, new VideoContainerFragment()).addToBackStack(MEDIA_TAG);
            transaction.commit();
        }
        if (title.equals(getResources().getString(R.string.facebook_item_title))) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, new ThreeTabsFragment()).addToBackStack(MEDIA_TAG);
            transaction.commit();
        }
        if (title.equals(getResources().getString(R.string.youku_item_title))) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, new YoukuContainerFragment()).addToBackStack(MEDIA_TAG);
            transaction.commit();
        }
    }

    /**
     * The home button's accessibility description is set again each time the menu returns, for
     * example after a media screen is popped off the back stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = (((AppCompatActivity) getActivity()).getSupportActionBar());
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(R.string.navigation_drawer_media);
        }
    }

    /**
     * Claims the back press, and the empty handleBack then does nothing with it.
     */
    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public void handleBack() {
    }
}

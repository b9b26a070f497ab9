/*
 * Builds the History menu as an expandable list. The groups are Network, Media and Web, and each
 * child is one test type that the stored license enables. onCreateView sets the context first and
 * then calls loadMenuItems, which fills groupTitles, childTitles and childSubtitles. It then hands
 * those same collections to a MenuExpandableAdapter. When a child is clicked, onChildClick finds
 * the group by its title and the child by its text. It maps that pair to a TestHistoryType and
 * starts GenericHistoryPagerActivity with that type as the "GENERIC_HISTORY_PAGER_TYPE" extra. A
 * group with no licensed child is left out entirely, so group positions depend on the license.
 */
package com.ericsson.mbbmeasurement.fragments.history;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.playback.metrics.AppUtils;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.activity.MainPagerActivity.PagerCallback;
import com.ericsson.mbbmeasurement.activity.history.GenericHistoryPagerActivity;
import com.ericsson.mbbmeasurement.config.AppPreferences;
import com.ericsson.mbbmeasurement.fragments.BaseMeasurementFragment;
import com.ericsson.mbbmeasurement.fragments.list.MenuExpandableAdapter;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Fragment containing a menu with topic buttons for History
 *
 */
public class HistoryMenuFragment extends BaseMeasurementFragment implements ExpandableListView.OnChildClickListener, PagerCallback{

    ExpandableListView listView;
    /**
     * Titles of the groups that have at least one child, in display order; the index here equals
     * the adapter's group position, and each title is the key into both child maps.
     */
    List<String> groupTitles;
    /**
     * Maps a group title to its child titles; the list at each key lines up index by index with
     * the list under the same key in childSubtitles.
     */
    HashMap<String, List<String>> childTitles;
    HashMap<String, List<String>> childSubtitles;
    /**
     * Built from the same list and map instances filled by loadMenuItems; onChildClick reads the
     * clicked child's text back through it.
     */
    MenuExpandableAdapter menuAdapter;

    /**
     * Assigned in onCreateView just before loadMenuItems, which needs it to read the license; it
     * stays null until the view is created.
     */
    Context context;

    /**
     * Rebuilds all three collections from scratch on each call, so a changed license shows up the
     * next time the view is created; must run after context is set.
     */
    private void loadMenuItems(){
        groupTitles = new ArrayList<>();
        childTitles = new HashMap<>();
        childSubtitles  = new HashMap<>();
        Resources res = getResources();

        // Every flag below comes from this one license object, so a group's children are exactly
        // the flags that are true.
        LicenseInfo license = AppPreferences.getInstance(context).getLicense();

        // Each true flag appends to both lists together, keeping title i paired with subtitle i;
        // the order of the if blocks is the order shown on screen.
        List<String> network = new ArrayList<>();
        List<String> networkSubtitle = new ArrayList<>();
        if(license.isNetworkOoklaSpeedTestFlag()){
            network.add(res.getString(R.string.ookla_test_item_title));
            networkSubtitle.add(res.getString(R.string.Ookla_Test_Item_Sub_Title));
        }
        if(license.isNetworkSpeedTestFlag()){
            network.add(res.getString(R.string.network_test_item_title));
            networkSubtitle.add(res.getString(R.string.Network_Test_Item_Sub_Title));
        }
        if(license.isNetworkTracerouteFlag()){
            network.add(res.getString(R.string.traceroute_item_title));
            networkSubtitle.add(res.getString(R.string.Traceroute_Item_Sub_Title));
        }
        if(license.isNetworkCallFlag()){
            network.add(res.getString(R.string.call_item_title));
            networkSubtitle.add(res.getString(R.string.Call_Item_Sub_Title));
        }

        // Same pairing rule as Network; for example, with only the Netflix and Youku flags set,
        // media is [Netflix title, Youku title] in that order.
        List<String> media = new ArrayList<>();
        List<String> mediaSubtitle = new ArrayList<>();
        if(license.isMediaNetflixFlag()){
            media.add(res.getString(R.string.netflix_item_title));
            mediaSubtitle.add(res.getString(R.string.netflix_Item_Sub_Title));
        }
        if(license.isMediaYoutubeNativeFlag()){
            media.add(res.getString(R.string.youtube_native_item_title));
            mediaSubtitle.add(res.getString(R.string.YouTube_Native_Item_Sub_Title));
        }
        if(license.isMediaYoutubeExoplayerFlag()){
            media.add(res.getString(R.string.youtube_item_title));
            mediaSubtitle.add(res.getString(R.string.YouTube_Item_Sub_Title));
        }
        if(license.isMediaYoutubeIframeFlag()){
            media.add(res.getString(R.string.youtube_iframe_item_title));
            mediaSubtitle.add(res.getString(R.string.YouTube_IFrame_Item_Sub_Title));
        }
        if(license.isMediaEricssonVideoFlag()){
            media.add(res.getString(R.string.video_item_title));
            mediaSubtitle.add(res.getString(R.string.Video_Item_Sub_Title));
        }
        if(license.isMediaFacebookExoplayerFlag()){
            media.add(res.getString(R.string.facebook_item_title));
            mediaSubtitle.add(res.getString(R.string.facebook_item_sub_title));
        }
        if(license.isMediaYoukuExoplayerFlag()){
            media.add(res.getString(R.string.youku_item_title));
            mediaSubtitle.add(res.getString(R.string.Youku_Item_Sub_Title));
        }

        // Web has a single possible child, so this group appears only when the W3C flag is true.
        List<String> web = new ArrayList<>();
        List<String> webSubtitle = new ArrayList<>();
        if(license.isWebW3cNtApiBasicFlag()){
            web.add(res.getString(R.string.web_via_w3c_title));
            webSubtitle.add(res.getString(R.string.Web_via_W3C_Sub_Title));
        }


        // Each block reads back the title it just added, so the index follows however many
        // earlier groups were added.
        if(!network.isEmpty())
        {
            // Network is checked first, so when it is present it is always at index 0, which is
            // why get(0) names this group here.
            groupTitles.add(res.getString(R.string.history_tab_network));
            childTitles.put(groupTitles.get(0),network);
            childSubtitles.put(groupTitles.get(0),networkSubtitle);
        }
        if(!media.isEmpty())
        {
            groupTitles.add(res.getString(R.string.history_tab_media));
            // Example: with no network flag but some media flag, groupTitles has size 1 after this
            // add, so index 0 is the Media title.
            childTitles.put(groupTitles.get(groupTitles.size() - 1),media);
            childSubtitles.put(groupTitles.get(groupTitles.size() - 1),mediaSubtitle);
        }
        if(!web.isEmpty())
        {
            groupTitles.add(res.getString(R.string.history_tab_web));
            childTitles.put(groupTitles.get(groupTitles.size() - 1),web);
            childSubtitles.put(groupTitles.get(groupTitles.size() - 1),webSubtitle);
        }

    }


    /** This set up the onclick for the history menu items */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // The child text is compared with the same string resources that loadMenuItems used, so a
        // title only launches anything if it matches one of those resources exactly.
        String childText = menuAdapter.getChild(groupPosition,childPosition).toString();
        // Network is case 0, Media case 1 and Web case 2. The group is found by its title, because
        // the positions shift when the license leaves an earlier group out.
        switch(Arrays.asList(getString(R.string.history_tab_network), getString(R.string.history_tab_media),
                getString(R.string.history_tab_web)).indexOf(groupTitles.get(groupPosition))){
            // The ifs are not chained with else, so every comparison runs; each match starts
            // GenericHistoryPagerActivity with the mapped TestHistoryType as the extra.
            case 0://Network
                if (childText.equals(getResources().getString(R.string.network_test_item_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.NETWORK_SPEED_TEST);
                    startActivity(historyPager);
                }
                if (childText.equals(getResources().getString(R.string.traceroute_item_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.TRACEROUTE);
                    startActivity(historyPager);
                }
                if (childText.equals(getResources().getString(R.string.call_item_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.CALL);
                    startActivity(historyPager);
                }
                if (childText.equals(getResources().getString(R.string.ookla_test_item_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.OOKLA);
                    startActivity(historyPager);
                }
                break;
            // The YouTube title added for the Exoplayer flag maps to TestHistoryType.YOUTUBE,
            // while the native and iframe titles have their own types.
            case 1://Media
                if (childText.equals(getString(R.string.netflix_item_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.NETFLIX);
                    startActivity(historyPager);
                }
                if (childText.equals(getResources().getString(R.string.youtube_item_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.YOUTUBE);
                    startActivity(historyPager);
                }
                if (childText.equals(getString(R.string.youtube_native_item_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.YOUTUBE_NATIVE);
                    startActivity(historyPager);
                }
                if (childText.equals(getResources().getString(R.string.youtube_iframe_item_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.YOUTUBE_IFRAME);
                    startActivity(historyPager);
                }
                if (childText.equals(getResources().getString(R.string.video_item_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.VIDEO);
                    startActivity(historyPager);
                }
                if (childText.equals(getResources().getString(R.string.facebook_item_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.FACEBOOK);
                    startActivity(historyPager);
                }
                if (childText.equals(getResources().getString(R.string.youku_item_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.YOUKU);
                    startActivity(historyPager);
                }
                break;
            // A title outside the three known groups makes indexOf return -1, which matches no
            // case, so the click does nothing.
            case 2://Web
                if (childText.equals(getResources().getString(R.string.web_via_w3c_title))) {
                    Intent historyPager = new Intent(context, GenericHistoryPagerActivity.class);
                    historyPager.putExtra("GENERIC_HISTORY_PAGER_TYPE", TestHistoryType.WEB);
                    startActivity(historyPager);
                }
                break;
        }

        // Returning false reports the click as not consumed, even when an activity was started.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is discarded; only the inflated menu layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.exp_list_view_menu, container, false);

        listView = (ExpandableListView) view.findViewById(R.id.exp_list_view);

        // The group indicator is placed 15 dp from the start edge, converted to pixels;
        // requireNonNull throws if the fragment is not attached to a context.
        listView.setIndicatorBoundsRelative((int)AppUtils.dpToPixels(15, Objects.requireNonNull(getContext())),0);
        context = getContext();
        // Registers this fragment with the base class's setListener before the menu is built.
        setListener(this);
        loadMenuItems();

        menuAdapter = new MenuExpandableAdapter(context,groupTitles,childTitles,childSubtitles);
        listView.setAdapter(menuAdapter);
        listView.setOnChildClickListener(this);

        //This sets the Title for the action bar in the app
        setActionBarTitle(getString(R.string.menu_drawer_history));
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the hosting activity to be an AppCompatActivity; requireNonNull throws
        // if the fragment is detached when resumed.
        ActionBar actionBar = ((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar();
        if (actionBar != null) {
            // Sets only the content description of the home action, for accessibility; it has no
            // visual effect.
            actionBar.setHomeActionContentDescription(R.string.navigation_drawer_history);
        }
    }
    @Override
    public boolean canHandleBack() {
        // Always claims the back press, and handleBack below does nothing, so back is swallowed
        // while this fragment is shown.
        return true;
    }

    @Override
    public void handleBack() {

    }

}

/*
 * Builds the Network menu: up to four test entries, each added only when the stored license
 * enables it, in the order Ookla speed test, network speed test, traceroute and call. Each entry
 * is a map of title, subtitle and icon that SimpleAdapter binds to the item layout. A tap reads
 * the tapped entry's title, matches it against the same string resources, and replaces the frame
 * container with the matching tabs fragment. The replacement is added to the back stack under the
 * name "Network".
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
import com.ericsson.mbbmeasurement.fragments.tabs.NetworkTabsFragment;
import com.ericsson.mbbmeasurement.fragments.tabs.OoklaTabsFragment;
import com.ericsson.mbbmeasurement.fragments.tabs.ThreeTabsFragment;
import com.ericsson.mbbmeasurement.fragments.tabs.TracerouteTabsFragment;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestMenuFragment extends BaseMeasurementFragment implements AdapterView.OnItemClickListener, MainPagerActivity.BackHandler {

    /**
     * Keys shared by the row maps and the from array below, so both places must use the same three
     * constants.
     */
    private static final String TITLE_KEY      = "listview_title";
    private static final String SUBTITLE_KEY      = "listview_subtitle";
    private static final String IMAGE_KEY      = "listview_image";

    private ListView      listView;
    private View rootView;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.list_view_menu, container, false);

        // Enables options-menu callbacks, so the base class's onCreateOptionsMenu clears the menu
        // on this screen.
        setHasOptionsMenu(true);

        // Registers this fragment as the back handler that getChildHandler returns.
        super.setListener(this);
        ((AppCompatActivity) getActivity())
                .getSupportActionBar().
                setSubtitle("");

        List<HashMap<String,SpannableString>> aList = new ArrayList<>();

        // The license flags decide which rows exist; with no flag set the list is empty and no row
        // can be tapped.
        LicenseInfo license = AppPreferences.getInstance(this.getContext()).getLicense();

        if(license.isNetworkOoklaSpeedTestFlag()){
            HashMap<String,SpannableString> hm = new HashMap<>();
            hm.put(TITLE_KEY,new SpannableString(getResources().getString(R.string.ookla_test_item_title)));
            hm.put(SUBTITLE_KEY,new SpannableString(getResources().getString(R.string.Ookla_Test_Item_Sub_Title)));
            // The icon is stored as the drawable id written as text. SimpleAdapter receives a
            // String for an ImageView, parses it as a resource id and sets that image.
            hm.put(IMAGE_KEY,new SpannableString(Integer.toString(R.drawable.ic_ookla_icon_circle)));
            aList.add(hm);
        }

        if(license.isNetworkSpeedTestFlag()){
            HashMap<String,SpannableString> hm = new HashMap<>();
            hm.put(TITLE_KEY, new SpannableString(getResources().getString(R.string.network_test_item_title)));
            hm.put(SUBTITLE_KEY, new SpannableString(getResources().getString(R.string.Network_Test_Item_Sub_Title)));
            hm.put(IMAGE_KEY, new SpannableString(Integer.toString(R.drawable.ic_network_check_white)));
            aList.add(hm);
        }

        if(license.isNetworkTracerouteFlag()) {
            HashMap<String, SpannableString> hm = new HashMap<>();
            hm.put(TITLE_KEY, new SpannableString(getResources().getString(R.string.traceroute_item_title)));
            hm.put(SUBTITLE_KEY, new SpannableString(getResources().getString(R.string.Traceroute_Item_Sub_Title)));
            hm.put(IMAGE_KEY, new SpannableString(Integer.toString(R.drawable.ic_linear_scale_white)));
            aList.add(hm);
        }

        if(license.isNetworkCallFlag()) {
            HashMap<String, SpannableString> hm = new HashMap<>();
            hm.put(TITLE_KEY, new SpannableString(getResources().getString(R.string.call_item_title)));
            hm.put(SUBTITLE_KEY, new SpannableString(getResources().getString(R.string.Call_Item_Sub_Title)));
            hm.put(IMAGE_KEY, new SpannableString(Integer.toString(R.drawable.ic_call_white)));
            aList.add(hm);
        }

        // Entry i of from is bound to entry i of to: the icon goes to the image view, the title to
        // the title view, and the subtitle to the short description.
        String[] from = { IMAGE_KEY, TITLE_KEY, SUBTITLE_KEY}; // are the keys of the HashMap
        int[] to = { R.id.listview_image_no_background, R.id.listview_item_title, R.id.listview_item_short_description }; // views that receive the values of the keys above

        SimpleAdapter ad = new SimpleAdapter(this.getContext(), aList, R.layout.list_view_menu_item_linear, from, to); // create the adapter

        listView = (ListView) rootView.findViewById(R.id.list_view_menu);
        listView.setAdapter(ad); // set the adapater
        context = getContext();
        listView.setOnItemClickListener(this);
        rootView.requestLayout();
        rootView.invalidate();

        setActionBarTitle(getString(R.string.network_drawer_title));

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){

        HashMap<String, SpannableString> hm = (HashMap<String, SpannableString>)parent.getItemAtPosition(position);
        // Dispatch goes by the displayed title rather than by position, because positions shift
        // with the license flags. For example, with only traceroute and call licensed, the call
        // row is at position 1, not 3.
        String action = hm.get(TITLE_KEY).toString();


        // Each matching branch replaces the frame container and adds the change to the back stack,
        // so back returns to this menu.
        if(action.equals(getResources().getString(R.string.ookla_test_item_title))){

            FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, new OoklaTabsFragment()).addToBackStack("Network");
            fragmentTransaction.commit();

        }

        if(action.equals(getResources().getString(R.string.network_test_item_title))){

            FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, new NetworkTabsFragment()).addToBackStack("Network");
            fragmentTransaction.commit();

        }

        if(action.equals(getResources().getString(R.string.traceroute_item_title))){

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, new TracerouteTabsFragment()).addToBackStack("Network");
            fragmentTransaction.commit();
        }

        if(action.equals(getResources().getString(R.string.call_item_title))){

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, new ThreeTabsFragment()).addToBackStack("Network");
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
        if(actionBar != null) {
            // Sets the accessibility description of the home button each time the screen resumes;
            // skipped when there is no action bar.
            actionBar.setHomeActionContentDescription(R.string.navigation_drawer_network);
        }
    }

    @Override
    public boolean canHandleBack() {
        return true;
    }

    @Override
    public void handleBack(){

    }
}

/*
 * Builds the Web menu, which has at most one entry: the W3C web browsing test, shown only when the
 * license enables it. The entry is a title, subtitle and icon map that SimpleAdapter binds to the
 * item layout. A tap compares the entry's title with the same string resource and replaces the
 * frame container with the web tabs fragment. The replacement is added to the back stack under the
 * name "Web".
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
import com.ericsson.mbbmeasurement.fragments.webfragments.WebTabsFragment;
import com.ericsson.mbbmeasurement.util.csv.LicenseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebMenuFragment extends BaseMeasurementFragment implements AdapterView.OnItemClickListener, MainPagerActivity.BackHandler {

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
        // Registers this fragment as the back handler that getChildHandler returns.
        super.setListener(this);
        ((AppCompatActivity) getActivity())
                .getSupportActionBar().
                setSubtitle("");

        List<HashMap<String,SpannableString>> aList = new ArrayList<>();
        HashMap<String,SpannableString> hm;

        // Without the W3C flag the list stays empty, so onItemClick can never fire.
        LicenseInfo license = AppPreferences.getInstance(this.getContext()).getLicense();

        if(license.isWebW3cNtApiBasicFlag()){
            hm = new HashMap<>();
            hm.put(TITLE_KEY, new SpannableString(getResources().getString(R.string.web_via_w3c_title)));
            hm.put(SUBTITLE_KEY, new SpannableString(getResources().getString(R.string.Web_via_W3C_Sub_Title)));
            // The drawable id is stored as text; SimpleAdapter parses it back into a resource id
            // for the image view.
            hm.put(IMAGE_KEY, new SpannableString(Integer.toString(R.drawable.web_browsing_w3c_circle)));
            aList.add(hm);
        }

        String[] from = { IMAGE_KEY, TITLE_KEY, SUBTITLE_KEY}; // are the keys of the HashMap
        int[] to = { R.id.listview_image_no_background, R.id.listview_item_title, R.id.listview_item_short_description }; // views that receive the values of the keys above

        // Rows use the same item layout and key-to-view mapping as the Network menu.
        SimpleAdapter ad = new SimpleAdapter(this.getContext(), aList, R.layout.list_view_menu_item_linear, from, to); // create the adapter

        listView = (ListView) rootView.findViewById(R.id.list_view_menu);
        listView.setAdapter(ad); // set the adapater

        context = getContext();

        listView.setOnItemClickListener(this);

        setActionBarTitle(getString(R.string.menu_drawer_web));

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){

        HashMap<String, SpannableString> hm = (HashMap<String, SpannableString>)parent.getItemAtPosition(position);

        // The title alone chooses the action; a row whose title matches no known resource string
        // does nothing.
        String action = hm.get(TITLE_KEY).toString();

        if(action.equals(getResources().getString(R.string.web_via_w3c_title))){

            FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            // Placed on the back stack under "Web", so back returns to this menu.
            fragmentTransaction.replace(R.id.frame_container, new WebTabsFragment()).addToBackStack("Web");
            fragmentTransaction.commit();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
        if(actionBar != null) {
            // Sets the home button's accessibility description each time the screen resumes;
            // skipped when there is no action bar.
            actionBar.setHomeActionContentDescription(R.string.navigation_drawer_web);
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

/*
 * Shows a two-page history pager for one test history type, which it reads from the launching
 * intent. Page 0 is a list fragment and page 1 a map fragment, and the inner adapter builds both
 * once, passing each that type. The backward and forward image buttons step the pager by one page,
 * and the scroll listener keeps the label and button visibility matched to the page in view. On
 * the list page a back press first asks the list fragment, and the activity closes only when the
 * fragment allows it.
 */
package com.ericsson.mbbmeasurement.activity.history;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.fragments.history.HistoryListFragment;
import com.ericsson.mbbmeasurement.fragments.history.HistoryMapFragment;
import com.ericsson.mbbmeasurement.util.CustomTypefaceSpan;
import com.ericsson.mbbmeasurement.util.HistoryTabType;
import com.ericsson.mbbmeasurement.util.TestHistoryType;
import com.ericsson.mbbmeasurement.view.MBBViewPager;

import java.util.LinkedList;

public class GenericHistoryPagerActivity extends AppCompatActivity {
    /**
     * Intent extra key whose value is read back as a serialized TestHistoryType in onCreate.
     */
    public static final String HISTORY_TYPE_EXTRA = "GENERIC_HISTORY_PAGER_TYPE";
    TestHistoryType historyType;
    private MBBViewPager pager;
    private HistoryPagerAdapter pagerAdapter;
    private ImageButton forwardButton;
    private ImageButton backwardButton;
    private TextView labelView;

    /**
     * Only positions 0 and 1 change anything, and any other position leaves both buttons as they
     * were. Page 0 shows only the forward button and page 1 only the backward one.
     */
    private void updateNavigationButtons(int position) {

        if (position == 0) {
            backwardButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            backwardButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The buttons are updated with the target page right away instead of waiting for the scroll
     * listener. Pressing this on page 0 does nothing.
     */
    public void backwardPressed(View v) {
        int currentTag = pager.getCurrentItem();
        if (currentTag != 0) {
            pager.setCurrentItem(currentTag - 1, true);
            updateNavigationButtons(currentTag - 1);
        }
    }

    /**
     * Page 1 is the last of the two pages, so it is the upper bound here, as page 0 is the lower
     * bound in backwardPressed.
     */
    public void forwardPressed(View v) {
        int currentTag = pager.getCurrentItem();
        if (currentTag != 1) {
            pager.setCurrentItem(currentTag + 1, true);
            updateNavigationButtons(currentTag + 1);
        }
    }

    @Override
    public void onBackPressed() {
        boolean canHandleBack = true;
        // On the map page back always goes to the activity. getItem(0) returns the list fragment
        // instance the adapter already holds, not a new one.
        if (pager.getCurrentItem() == 0) {
            canHandleBack = ((HistoryListFragment) pagerAdapter.getItem(0)).canHandleBack();
        }

        if (canHandleBack)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_history_pager);

        // This must run before the adapter is built below, because initFragments passes
        // historyType to both fragments.
        historyType = (TestHistoryType) getIntent().getSerializableExtra(HISTORY_TYPE_EXTRA);

        forwardButton = findViewById(R.id.forward_page_btn);
        backwardButton = findViewById(R.id.backward_page_btn);
        pager = findViewById(R.id.generic_pager_view);
        labelView = findViewById(R.id.generic_history_label);
        Toolbar toolbar = findViewById(R.id.toolbar);
        final Resources resources = getResources();

        pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        // With only two pages, a limit of 1 keeps both fragments alive, so swiping back and forth
        // doesn't rebuild either one.
        pager.setOffscreenPageLimit(1);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during a swipe. Its position is the leftmost
                // page in view, so the label and buttons switch once the swipe passes the halfway
                // mark.
                labelView.setText(HistoryTabType.getFragmentTitle(position, ""));
                updateNavigationButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // For example, a bar title "X" becomes "X History".
            setToolbarTitle(historyType.getPagerActivityBarTitle() + " History", ab);
        }

        toolbar.setNavigationIcon(resources.getDrawable(R.drawable.ic_keyboard_backspace_white_24px));
        toolbar.setNavigationOnClickListener((View v) -> onBackPressed());
    }

    /**
     * Applies the asset font as an inclusive span and the theme text colour as an exclusive span,
     * both over the whole string.
     */
    private void setToolbarTitle(String noTestHistoryItemsFound, ActionBar ab) {
        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.default_font));
        SpannableString s = new SpannableString(noTestHistoryItemsFound);
        s.setSpan(new CustomTypefaceSpan("", tf), 0, s.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        s.setSpan(new ForegroundColorSpan(getResources().
                        getColor(R.color.Dark_theme_palette_Text)),
                0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ab.setTitle(s);
    }

    /**
     * Holds a fixed list of fragments built once in the constructor. getItem returns those same
     * instances rather than creating new ones.
     */
    private class HistoryPagerAdapter extends FragmentPagerAdapter {
        private LinkedList<Fragment> fragments;

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
            initFragments();
        }

        private void initFragments() {


            fragments = new LinkedList<>();

            Bundle data = new Bundle();
            // The list fragment gets the type through this argument key, while the map fragment
            // gets it through its factory method.
            data.putSerializable("history_type_bundle_key", historyType);

            Fragment listFragment = new HistoryListFragment();
            listFragment.setArguments(data);
            fragments.add(listFragment);
            fragments.add(HistoryMapFragment.newInstance(historyType));
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A fragment held in the list reports its own index. Any other object gets 1, so the
            // pager treats it as sitting on the map page.
            for (int i = 0; i < fragments.size(); i++) {
                if (object.equals(fragments.get(i))) {
                    return i;
                }
            }

            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // LinkedList.get throws IndexOutOfBoundsException for any position other than 0 or 1.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}

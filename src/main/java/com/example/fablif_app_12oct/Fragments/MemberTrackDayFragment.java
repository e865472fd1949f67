/*
 * An activity, not a fragment, that shows member details as three swipeable tabs under a toolbar
 * whose back button finishes it. onCreate wires a SmartTabLayout whose custom tab views are built
 * by position, with a ViewPagerAdapter supplying the fragment for each position. The tab icons and
 * texts in createTabView and the fragments in getItem are matched only by position, so both must
 * keep the same order and count. Swiping between pages hides the soft keyboard.
 */
package com.example.fablif_app_12oct.Fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fablif_app_12oct.BaseActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.vlink.fablif.R;

public class MemberTrackDayFragment extends BaseActivity {
    private Toolbar mToolbar;
    private ImageButton ibAccountBack;
    private TextView tvAccountHeader;
    ViewPager viewPager;
    SmartTabLayout viewPagerTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_member_detail);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ibAccountBack = (ImageButton) mToolbar.findViewById(R.id.ibRegBack);
        tvAccountHeader = (TextView) mToolbar.findViewById(R.id.tvRegHeader);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/avenir_book.ttf");
        tvAccountHeader.setTypeface(face);
        tvAccountHeader.setText("MEMBER DETAIL");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // keep the two neighbouring pages alive so all three tabs stay loaded
        viewPager.setOffscreenPageLimit(2);
        viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());
        final Resources res = viewPagerTab.getContext().getResources();
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                // Each tab inflates its own icon-and-text layout and loads the font from assets
                // again.
                LinearLayout llView = (LinearLayout) inflater.inflate(R.layout.custom_tab_trackday, container, false);
                ImageView icon = (ImageView) llView.findViewById(R.id.ivIccon);
                TextView tvText = (TextView) llView.findViewById(R.id.tvText);
                Typeface face = Typeface.createFromAsset(getAssets(), "fonts/avenir_book.ttf");
                tvText.setTypeface(face);
                // Positions come from the adapter, whose getCount is 3, so only cases 0 to 2 are
                // reached.
                switch (position) {
                    case 0:
                        icon.setImageDrawable(res.getDrawable(R.mipmap.ic_track_one));
                        tvText.setText(res.getString(R.string.food_tab1));
                        break;
                    case 1:
                        icon.setImageDrawable(res.getDrawable(R.mipmap.ic_track_two));
                        tvText.setText(res.getString(R.string.food_tab2));
                        break;
                    case 2:
                        icon.setImageDrawable(res.getDrawable(R.mipmap.ic_track_three));
                        tvText.setText(res.getString(R.string.food_tab3));
                        break;

                    default:
                        // Adding a page to the adapter without a matching case here makes tab
                        // creation throw.
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return llView;
            }
        });
        // The tab views are built when the pager is attached, so the custom tab provider must
        // already be set above.
        viewPagerTab.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a swipe, so the keyboard is hidden as
                // soon as a swipe starts rather than when the page settles.
                hideSoftKeyboard(MemberTrackDayFragment.this);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ibAccountBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * The argument is not read; the method acts on this activity's focused view and does nothing
     * when no view has focus.
     */
    public void hideSoftKeyboard(MemberTrackDayFragment memberTrackDayFragment) {

        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View rootView) {

    }

    /**
     * getItem is called only when the state adapter needs a new fragment for a position; with the
     * offscreen limit of 2, all three pages can stay alive.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int num) {
            Fragment frg = null;
            if (num == 0) {
                // Only the first page receives the pager and the tab strip, through its
                // constructor.
                frg = new MemberMyDayFragment(viewPager, viewPagerTab);
            } else if (num == 1) {
                frg = new MemberFoodTaskFragment();
            } else if (num == 2) {
                frg = new MemberActivityTaskFragment();
            }
            // Returns null for a position other than 0 to 2, which getCount keeps from being
            // requested.
            return frg;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * The custom tab views set their text from string resources in createTabView, not from
         * these titles.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            if (position == 0) {
                title = "Patient Registration";
            } else if (position == 1) {
                title = "Excel";
            } else if (position == 2) {
                title = "Event Plan";
            } else if (position == 3) {
                title = "Profile";
            }
            return title;
        }
    }
}

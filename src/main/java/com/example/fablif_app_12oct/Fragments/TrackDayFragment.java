/*
 * Shows a four-page swipeable screen whose tab strip is built from custom icon-and-label views,
 * one per page, and closes the host's left drawer whenever it resumes. onCreateView wires the
 * pager, its adapter and the tab strip in a fixed order. The adapter creates each page's fragment
 * on demand through the child fragment manager, and the first page is handed the pager and tab
 * strip themselves. Scrolling between pages hides the soft keyboard. The drawer comes from the
 * constructor or, failing that, from the activity in onResume.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.vlink.fablif.R;

public class TrackDayFragment extends Fragment {
    ViewPager viewPager;
    SmartTabLayout viewPagerTab;
    FullDrawerLayout mDrawerLayout;

    public TrackDayFragment() {
    }

    @SuppressLint("ValidFragment")
    public TrackDayFragment(FullDrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trackmyday, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With four pages, a limit of 3 keeps every page in memory from any position: on page 0,
        // pages 1 to 3 stay loaded, so swiping never recreates them.
        viewPager.setOffscreenPageLimit(3);
        // Bind the tabs to the ViewPager
        viewPagerTab = (SmartTabLayout) rootView.findViewById(R.id.viewpagertab);
        // The adapter must be set before setViewPager below, which builds one tab per adapter
        // page.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        // The inflater and resources come from the tab strip's context and are captured by the
        // provider below.
        final LayoutInflater tabInflater = LayoutInflater.from(viewPagerTab.getContext());
        final Resources res = viewPagerTab.getContext().getResources();
        // Called once per page when the tab strip is attached; positions 0 to 3 match getCount,
        // and any other position throws.
        final SmartTabLayout.TabProvider tabProvider = new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {

                final LinearLayout llView = (LinearLayout) tabInflater.inflate(R.layout.custom_tab_trackday, container, false);
                ImageView icon = (ImageView) llView.findViewById(R.id.ivIccon);
                TextView tvText = (TextView) llView.findViewById(R.id.tvText);
                // Loaded from assets again for each tab, through getActivity, so tabs must be
                // built while the fragment is attached.
                Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/avenir_book.ttf");
                tvText.setTypeface(face);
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
                    case 3:
                        icon.setImageDrawable(res.getDrawable(R.mipmap.ic_track_four));
                        tvText.setText(res.getString(R.string.food_tab4));
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }

                return llView;
            }
        };

        // The provider is registered before setViewPager so the tabs are built with it rather than
        // with the default tab views.
        viewPagerTab.setCustomTabView(tabProvider);
        viewPagerTab.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll callback, many times per swipe, so any open keyboard is
                // dismissed as soon as a swipe starts.
                hideSoftKeyboard(getActivity());
            }
        });
        return rootView;
    }

    /**
     * Only a focused view supplies a window token to hide the keyboard from; with nothing focused
     * this does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The no-argument constructor, which the system uses to recreate this screen, leaves
        // the drawer unset: it is the host activity's.
        if (mDrawerLayout == null) {
            mDrawerLayout = (FullDrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        }
        // A zero delay still posts to the main thread's queue, so the drawer closes after onResume
        // returns rather than during it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }, 0);
    }

    private void initViews(View rootView) {

    }

    /**
     * Builds a new page fragment each time the pager asks for one; none is cached here.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int num) {
            Fragment frg = null;

            if (num == 0) {
                // viewPager and viewPagerTab are assigned in onCreateView before setAdapter, so
                // both are set whenever the pager requests this page.
                frg = new MyDayFragment(viewPager, viewPagerTab);
            } else if (num == 1) {
                frg = new FoodTaskFragment();
            } else if (num == 2) {
                frg = new ActivityTaskFragment();
            } else if (num == 3) {
                frg = new MyGoalFragment();
            }
            return frg;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result keeps every page in place, so notifyDataSetChanged does not
            // recreate existing pages.
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // Must stay in step with getItem and the tab provider's cases; a fifth page would make
            // the provider throw.
            return 4;
        }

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

/*
 * Builds the side menu of the home screen and wires it to the host activity. initViews loads the
 * menu labels from a string-array resource into the static strNavItem, getData turns them into
 * NavItemDao rows, and the inner adapter draws each row with a position-based icon. A row tap
 * calls HomeActivity.open_product with that row's position and label. If a "pic_url" preference is
 * set, the profile picture is fetched in the background. The host calls setUp separately to bind
 * an ActionBarDrawerToggle to its drawer layout and toolbar.
 */
package com.example.fablif_app_12oct.Fragments;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.example.CustomViews.MyCircleImageView;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.NavItemDao;
import com.example.fablif_app_12oct.HomeActivity;
import com.example.fablif_app_12oct.NetworkUtill.AsyncImages;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.NetworkUtill.UtillImageLoad;
import com.vlink.fablif.R;

import java.util.ArrayList;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, AsyncImages {
    private static String TAG = NavigationDrawerFragment.class.getSimpleName();

    private ActionBarDrawerToggle mDrawerToggle;
    private FullDrawerLayout mDrawerLayout;
    private ListView lvNavList;
    private View containerView;
    private static String[] titles = null;
    /**
     * Obtained and recycled inside initViews right after the adapter is set, so it must not be
     * read after that call.
     */
    private TypedArray strNavIcon;
    /**
     * Static, so it is shared by every instance; initViews fills it and getData reads it.
     */
    private static String[] strNavItem;
    ConnectionDetector mConnectionDetector;
    Preference mPreference;
    private ImageButton btnCancel;
    private FragmentDrawerListener drawerListener;
    private MyCircleImageView ivProfileArt;
    LinearLayout llLoaderMain;


    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    public NavigationDrawerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        initViews(rootView);
        // The cancel button sends the fixed code 99 with an empty label instead of a row position
        // and label.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).open_product(99, "");
            }
        });

        return rootView;
    }

    /**
     * Order matters here: strNavItem must be loaded before getData runs inside the adapter
     * constructor, and the icon TypedArray is recycled only after that.
     */
    private void initViews(View rootView) {
        mPreference = new Preference(getActivity());
        mConnectionDetector = new ConnectionDetector(getActivity());
        ivProfileArt = (MyCircleImageView) rootView.findViewById(R.id.ivProfileArt);
        btnCancel = (ImageButton) rootView.findViewById(R.id.btnCancel);
        lvNavList = (ListView) rootView.findViewById(R.id.lvNavList);
        llLoaderMain = (LinearLayout) rootView.findViewById(R.id.llLoaderMain);
        llLoaderMain.setVisibility(View.GONE);
        strNavItem = getActivity().getResources().getStringArray(R.array.strNavItem);
        strNavIcon = getActivity().getResources().obtainTypedArray(R.array.strNavIcon);
        lvNavList.setAdapter(new CustomNavigationDrawer(getActivity(), getData()));
        strNavIcon.recycle();
        // The picture is requested only when a non-empty URL is stored. The callback given here
        // ignores a null bitmap, so the view keeps its current image when loading fails.
        if (!mPreference.getStringFromPreference("pic_url", "").toString().equalsIgnoreCase("")) {
            UtillImageLoad.LoadNotifyImage asyncTask = new UtillImageLoad.LoadNotifyImage(new AsyncImages() {
                @Override
                public void processFinish(Bitmap bitmap) {
                    if (bitmap != null) {
                        System.out.println("yyyyyy iamge bitmap : " + bitmap);
                        ivProfileArt.setImageBitmap(bitmap);
                    }
                }
            });
            asyncTask.execute(mPreference.getStringFromPreference("pic_url", ""));
        }

    }

    /**
     * Makes one NavItemDao per label, in resource order, with only strItem set, so each list index
     * equals its resource index. For example, three labels give items at positions 0, 1 and 2, and
     * those positions are what open_product later receives. Requires initViews to have filled
     * strNavItem first.
     */
    public static ArrayList<NavItemDao> getData() {
        ArrayList<NavItemDao> data = new ArrayList<>();
        for (int i = 0; i < strNavItem.length; i++) {
            NavItemDao navItem = new NavItemDao();
            navItem.strItem = strNavItem[i];
            data.add(navItem);
        }
        return data;
    }

    /**
     * Holds the list it is given and serves rows from it; the activity argument is not kept.
     */
    public class CustomNavigationDrawer extends BaseAdapter {
        ArrayList<NavItemDao> arrNavItems;

        public CustomNavigationDrawer(FragmentActivity activity, ArrayList<NavItemDao> data) {
            arrNavItems = data;
        }

        @Override
        public int getCount() {
            return arrNavItems.size();
        }

        @Override
        public Object getItem(int position) {
            return arrNavItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout layout;
            ImageButton ibIcon;
            TextView tvItemName;
            // Recycled row views are reused; a new one is inflated only when ListView passes none.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_nav_drawer_items, null);
            }
            layout = (LinearLayout) convertView.findViewById(R.id.llSlideItems);
            ibIcon = (ImageButton) convertView.findViewById(R.id.ibIcon);

            tvItemName = (TextView) convertView.findViewById(R.id.tvItemsName);
            // The font is loaded from assets again each time a row is bound.
            Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
            tvItemName.setTypeface(face);
            // Icons are fixed per position 0 to 9, with 0 and 7 sharing one icon and 8 and 9
            // sharing another. A row past 9 keeps whatever icon its layout or recycled view
            // already had.
            if (position == 0) {
                ibIcon.setImageResource(R.mipmap.ic_nav_leaderboard);
            } else if (position == 1) {
                ibIcon.setImageResource(R.mipmap.ic_nav_dashboard);
            } else if (position == 2) {
                ibIcon.setImageResource(R.mipmap.ic_nav_joingroup);
            } else if (position == 3) {
                ibIcon.setImageResource(R.mipmap.ic_nav_groupadmin_func);
            } else if (position == 4) {
                ibIcon.setImageResource(R.mipmap.ic_nav_fbdt);
            } else if (position == 5) {
                ibIcon.setImageResource(R.mipmap.ic_nav_myprofile);
            } else if (position == 6) {
                ibIcon.setImageResource(R.mipmap.ic_nav_onechange);
            } else if (position == 7) {
                ibIcon.setImageResource(R.mipmap.ic_nav_leaderboard);
            } else if (position == 8) {
                ibIcon.setImageResource(R.mipmap.ic_nav_faq);
            } else if (position == 9) {
                ibIcon.setImageResource(R.mipmap.ic_nav_faq);
            }
            tvItemName.setText(arrNavItems.get(position).strItem);

            // The listener is set on every bind so a recycled view reports its current row; the
            // row at position 4, for example, calls open_product(4, label of item 4).
            convertView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  ((HomeActivity) getActivity()).open_product(position, arrNavItems.get(position).strItem);
               }
            });
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("yyyyyy onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("yyyyyy onStop");
    }

    /**
     * AsyncImages callback on the fragment itself, with the same null check and image update as
     * the one in initViews.
     */
    @Override
    public void processFinish(Bitmap bmp) {
        if (bmp != null) {
            System.out.println("yyyyyy navigation drawer : " + bmp);
            ivProfileArt.setImageBitmap(bmp);
        }
    }

    /**
     * Looks up the fragment's container in the activity by id and stores the drawer. It gives the
     * toggle no toolbar, so the toolbar argument is used only for the slide fade.
     */
    public void setUp(int fragmentId, FullDrawerLayout drawerlayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerlayout;

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerlayout,null, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Asks the activity to rebuild its options menu so it matches the drawer's new
                // open or closed state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer opens: offset 0 gives alpha 1, 0.5 gives 0.75,
                // and a fully open drawer at 1 gives 0.5.
                toolbar.setAlpha(1 - slideOffset/2);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the drawer layout has settled its state, which
        // keeps the toggle indicator matching the drawer.
        mDrawerLayout.post(new Runnable() {
                               @Override
                               public void run() {
                                   mDrawerToggle.syncState();
                               }
                           }
        );
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Callback shape for a host that wants a selected row as a view and a list position;
     * setDrawerListener stores one.
     */
    public interface FragmentDrawerListener {
        public void onDrawerItemSelected(View view, int position);
    }
}

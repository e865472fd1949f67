/*
 * Hosts the app's main screen: a toolbar, a left navigation drawer and a container whose content
 * fragment is swapped by a numeric screen code. onCreate reads the starting code from the launch
 * intent, wires the drawer and toolbar buttons, then checks stored login preferences to decide
 * whether to show a blocking mobile-verification dialog, after which the first-run helper slides
 * may appear. open_product is the single switch from screen code to fragment. It stores the new
 * fragment in a shared field that transactFragment then commits under a tag, and open_product uses
 * that tag later to tell what is on screen. Two AsyncTasks call the server: one asks for an OTP
 * and moves to a verification screen, the other fetches a paid status on first launch.
 */
package com.example.fablif_app_12oct;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Fragments.DashboardHealthGraphFragment;
import com.example.fablif_app_12oct.Fragments.EditProfileFragment;
import com.example.fablif_app_12oct.Fragments.FAQFragment;
import com.example.fablif_app_12oct.Fragments.FBDTFragment;
import com.example.fablif_app_12oct.Fragments.FBDTResultFragment;
import com.example.fablif_app_12oct.Fragments.FragmentReminder;
import com.example.fablif_app_12oct.Fragments.Fragment_AddReminder;
import com.example.fablif_app_12oct.Fragments.GroupAdminFunFragment;
import com.example.fablif_app_12oct.Fragments.JoinGroupFragment;
import com.example.fablif_app_12oct.Fragments.LeaderBoardFragment;
import com.example.fablif_app_12oct.Fragments.NavigationDrawerFragment;
import com.example.fablif_app_12oct.Fragments.OneChangeFragment;
import com.example.fablif_app_12oct.Fragments.TrackDayFragment;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drawer fragment is given this activity as its listener in onCreate, though the selection
 * callback below has an empty body.
 */
public class HomeActivity extends BaseActivity implements
		NavigationDrawerFragment.FragmentDrawerListener {
	private NavigationDrawerFragment drawerFragment;
	private FullDrawerLayout mDrawerLayout;
	private Toolbar mToolbar;
	/**
	 * Fragment most recently built by open_product; transactFragment reads this field, so each
	 * screen case assigns it just before calling transactFragment. While it is null,
	 * transactFragment does nothing.
	 */
	Fragment fragment = null;
	/**
	 * Screen code passed to open_product on start; stays 0, the Track Day screen, when the launch
	 * intent has no extras.
	 */
	int open_fragment;
	private TextView tvHomeTitle;
	private ImageButton ibHomeMenu, ibProfileEdit, ibNavLogout, ivProfilePic;
	private LinearLayout llNotify;
	private TextView tvNotifyCount;
	public int count = 0;
	/**
	 * Both verify dialogs are created once in initViews, filled in by their show methods and
	 * inspected by handleHelpingScr.
	 */
	public Dialog mSocialVerifyDialog;
	private Dialog mNormalVerifyDialog;
	/**
	 * Mobile number forwarded to the social verification screen; showVerifyDialog overwrites it
	 * from the stored preference before ResendOtpTask reads it.
	 */
	String social_mobile;
	
	/**
	 * Held so onDestroy can cancel an OTP request that is still running.
	 */
	ResendOtpTask mResendOtpTask;
	GetPaidGroupMemTask mGetGroupMemTask;
	FragmentManager fragmentManager;
	ViewPager mViewPager;
	/**
	 * Image resources for the three helper slides shown by ImagePagerAdapter.
	 */
	int[] arrSlideItem = { R.mipmap.screen1, R.mipmap.screen2,
			R.mipmap.screen3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initViews();
		// getExtras() returns null when the intent carries no extras; the exception that follows
		// is swallowed, so open_fragment keeps 0 and social_mobile stays null.
		try {
			open_fragment = getIntent().getExtras().getInt("open_fragment");
			social_mobile = getIntent().getExtras().getString("social_mobile");
		} catch (Exception e) {

		}

		mDrawerLayout = (FullDrawerLayout) findViewById(R.id.drawer_layout);
		// fragmentManager and mToolbar are assigned in initViews, so initViews must run before
		// this drawer setup.
		drawerFragment = (NavigationDrawerFragment) fragmentManager
				.findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setDrawerListener(this);
		drawerFragment.setUp(R.id.fragment_navigation_drawer, mDrawerLayout, mToolbar);

		// Calling Drawer selected item
		open_product(open_fragment, "");

		// call interface for hamberger menu click
		ibHomeMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the left drawer: closes it if any part of it is visible, otherwise opens
				// it.
				if (mDrawerLayout.isDrawerVisible(Gravity.LEFT)) {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});

		// call interface for Edit profile click
		ibProfileEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 5 opens the profile editor; the title argument is not read by open_product.
				open_product(5, "Edit Profile");
			}
		});

		// call interface for nav click
		ibNavLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "is_logout" tag routes the Yes button back to onButtonYesClick, which clears
				// the session.
				showCustomDialog(getApplicationContext(), "",
						"Do you want to logout?", "Yes", "No", "is_logout",
						true);
			}
		});

		ivProfilePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 9 also opens the profile editor, with the same toolbar setup as code 5.
				open_product(9, "");
			}
		});

		// Show the verification dialog for unverified users
		if (preference.getStringFromPreference("entry_point", "").toString()
				.equalsIgnoreCase("SOCIAL")) {
			// A Google+ social login always gets the verify dialog; other social logins get it
			// only while verification_status is 0, which is also the default when the key is
			// absent.
			if (preference.getbooleanFromPreference("social_login_gplus", false)) {
				showVerifyDialog();
			} else {
				// Other social logins: check the verification status
				if (preference.getIntFromPreference("verification_status", 0) == 0) {
					showVerifyDialog();
				}
			}
		} else if (preference.getStringFromPreference("entry_point", "")
				.toString().equalsIgnoreCase("NORMAL")) {
			if (preference.getIntFromPreference("verification_status", 0) == 0) {
				// Normal logins see the same check, but with the dialog variant whose message and
				// buttons are fixed.
				showNormalVerifyDialog();
			}
		}

		// Runs after the verify dialogs above may have been shown, so their isShowing state is
		// current; the call made earlier from open_product case 0 ran before any dialog was shown.
		handleHelpingScr(open_fragment);

		// Get paid group id request to Server when user first time launch
		if (preference.getIntFromPreference("launch_count", 0) == 0) {
			if (mConnectionDetector.isConnectingToInternet()) {
				mGetGroupMemTask = new GetPaidGroupMemTask();
				String lStatus;
				try {
					// get() waits for the background result so the status can be saved before
					// onCreate continues. If it throws, launch_count stays 0 and the fetch is
					// tried again on the next start, as it is when there is no connection.
					lStatus = mGetGroupMemTask.execute("").get();
					preference.saveStringInPreference("paid_status", lStatus);
					preference.saveIntInPreference("launch_count", 1);
					preference.commitPreference();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

			}
		}
	}

	// A tapped push reaches a running Home here (CLEAR_TOP | SINGLE_TOP): open the screen it names
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Checking hasExtra first means the default 0 is never used, so an intent without the
		// extra leaves the current screen as it is.
		if (intent.hasExtra("open_fragment")) {
			open_product(intent.getIntExtra("open_fragment", 0), "");
		}
	}

	// Show while helping screen ...but only first time
	public void handleHelpingScr(int number) {
		// Only code 0 can reveal the slides; any other code leaves the pager as it is.
		if (number == 0) {
			// Both dialogs exist once initViews has run, so this first branch is the one taken.
			// Testing both dialogs here means either verify prompt keeps the slides hidden.
			if (mNormalVerifyDialog != null) {
				if (mNormalVerifyDialog.isShowing() || mSocialVerifyDialog.isShowing()) {
					mViewPager.setVisibility(View.GONE);
				} else {
					// helping_show becomes 1 when the Skip button is pressed, after which the
					// slides are not shown again.
					if (preference.getIntFromPreference("helping_show", 0) == 0) {
						mViewPager.setVisibility(View.VISIBLE);
					}
				}
			} else if (mSocialVerifyDialog != null) {
				if (mSocialVerifyDialog.isShowing()) {
					mViewPager.setVisibility(View.GONE);
				} else {
					if (preference.getIntFromPreference("helping_show", 0) == 0) {
						mViewPager.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	// Views initialzatiaon
	private void initViews() {
		// Every toolbar child below is looked up inside mToolbar, so the toolbar must be found and
		// set as the action bar first.
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		tvHomeTitle = (TextView) mToolbar.findViewById(R.id.tvHomeTitle);
		ibHomeMenu = (ImageButton) mToolbar.findViewById(R.id.ibHomeMenu);
		ibProfileEdit = (ImageButton) mToolbar
				.findViewById(R.id.ibProfileEdit);
		ibNavLogout = (ImageButton) mToolbar.findViewById(R.id.ibNavLogout);
		ivProfilePic = (ImageButton) mToolbar.findViewById(R.id.ivProfilePic);
		llNotify = (LinearLayout) mToolbar.findViewById(R.id.llNotify);
		tvNotifyCount = (TextView) mToolbar.findViewById(R.id.tvNotifyCount);

		// creation type face
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/avenir_book.ttf");
		tvHomeTitle.setTypeface(face);
		fragmentManager = getSupportFragmentManager();
		// Created here, before handleHelpingScr or any show method reads them, so those calls
		// never see null.
		mSocialVerifyDialog = new Dialog(this);
		mNormalVerifyDialog = new Dialog(this);

		// Helping screen pager stays hidden until handleHelpingScr shows it
		mViewPager.setVisibility(View.GONE);
		// The adapter is attached while the pager is hidden, so the slides are built in advance
		// and shown only by toggling visibility.
		mViewPager.setAdapter(new ImagePagerAdapter(arrSlideItem));
	}
	

	/**
	 * Drawer selections are not handled here; screens change only through open_product.
	 */
	@Override
	public void onDrawerItemSelected(View view, int position) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the Uri's path is read, so the Uri has to point at a file on disk.
	 */
	public Bitmap decodeFile(Uri uriFile) throws OutOfMemoryError {

		String filePath = uriFile.getPath();

		Bitmap imageBitmap = null;
		try {
			// Decodes at full size first; only an OutOfMemoryError triggers the smaller retry.
			imageBitmap = BitmapFactory.decodeFile(filePath);
		} catch (OutOfMemoryError oom) {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// A sample size of 4 reads every fourth pixel in each direction, so a 4000x3000 image
			// decodes to 1000x750, one sixteenth of the memory.
			bmOptions.inSampleSize = 4;
			bmOptions.inPurgeable = true;

			imageBitmap = BitmapFactory.decodeFile(filePath, bmOptions);
		}

		return imageBitmap;
	}

	// call for what fragment will be load in custom action bar
	public void open_product(int position, String strItem) {

		// Default title, overwritten by every screen case that swaps a fragment; codes with no
		// case leave the toolbar untouched.
		String title = getString(R.string.app_name);
		System.out.println("hhhhhxxxxxx saved instance ");
		// Codes 0 to 12 and 99 have cases; any other code does nothing. In each screen case, if
		// the fragment under that tag is already visible, only the drawer closes. Otherwise the
		// toolbar buttons are set, a new fragment is built and swapped in, and this path does not
		// close the drawer.
		switch (position) {
		case 0:
			// Track Day Fragment
			TrackDayFragment myFragment = (TrackDayFragment) getSupportFragmentManager()
					.findFragmentByTag("track_day");
			// isVisible is false while a fragment is being replaced or is detached, so a tagged
			// but hidden instance still gets rebuilt.
			if (myFragment != null && myFragment.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				ibNavLogout.setVisibility(View.GONE);
				ivProfilePic.setVisibility(View.VISIBLE);
				llNotify.setVisibility(View.INVISIBLE);
				// Each screen fragment is given the drawer layout in its constructor.
				fragment = new TrackDayFragment(mDrawerLayout);
				title = getResources().getString(R.string.trackday_caps);
				tvHomeTitle.setText(title);
				transactFragment("track_day");
			}
			// Runs for code 0 whether or not the fragment was replaced; no other case touches the
			// helper slides.
			handleHelpingScr(0);
			break;
		case 1:
			// Dashboard Fragment
			DashboardHealthGraphFragment myDashboardHealthGraphFragment = (DashboardHealthGraphFragment) getSupportFragmentManager()
					.findFragmentByTag("dashboard");
			if (myDashboardHealthGraphFragment != null
					&& myDashboardHealthGraphFragment.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				ibNavLogout.setVisibility(View.GONE);
				ivProfilePic.setVisibility(View.VISIBLE);
				llNotify.setVisibility(View.INVISIBLE);
				fragment = new DashboardHealthGraphFragment(mDrawerLayout);
				title = getResources().getString(R.string.dashboard_caps);
				tvHomeTitle.setText(title);
				transactFragment("dashboard");
			}
			break;
		case 2:
			// Join Group Fragment...
			JoinGroupFragment myJoinGroupFragment = (JoinGroupFragment) getSupportFragmentManager()
					.findFragmentByTag("join_group");
			if (myJoinGroupFragment != null && myJoinGroupFragment.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				ibNavLogout.setVisibility(View.GONE);
				ivProfilePic.setVisibility(View.VISIBLE);
				llNotify.setVisibility(View.INVISIBLE);
				fragment = new JoinGroupFragment(mDrawerLayout);
				title = getResources().getString(R.string.join_group);
				tvHomeTitle.setText(title);
				transactFragment("join_group");
			}
			break;
		case 3:
			// Fragment Group admin function..
			GroupAdminFunFragment myGroupAdminFrag = (GroupAdminFunFragment) getSupportFragmentManager()
					.findFragmentByTag("groupadmin");
			if (myGroupAdminFrag != null && myGroupAdminFrag.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				ibNavLogout.setVisibility(View.GONE);
				ivProfilePic.setVisibility(View.VISIBLE);
				llNotify.setVisibility(View.INVISIBLE);
				fragment = new GroupAdminFunFragment(mDrawerLayout);
				title = getResources().getString(R.string.group_admin_fun);
				tvHomeTitle.setText(title);
				transactFragment("groupadmin");
			}
			break;
		case 4:
			// Fragment FBDT Fragment
			FBDTFragment myFBDTFragment = (FBDTFragment) getSupportFragmentManager()
					.findFragmentByTag("fbdt");
			if (myFBDTFragment != null && myFBDTFragment.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				ibNavLogout.setVisibility(View.GONE);
				ivProfilePic.setVisibility(View.VISIBLE);
				llNotify.setVisibility(View.INVISIBLE);
				fragment = new FBDTFragment(mDrawerLayout);
				title = getResources().getString(R.string.fbdt_caps);
				tvHomeTitle.setText(title);
				transactFragment("fbdt");
			}
			break;
		case 5:
			// Fragment EditProfile Fragment
			EditProfileFragment myEditProfileFragment = (EditProfileFragment) getSupportFragmentManager()
					.findFragmentByTag("edit_profile");
			if (myEditProfileFragment != null
					&& myEditProfileFragment.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				// The profile screen is the only one that shows the logout button; the avatar and
				// notification area are removed from the layout.
				ibNavLogout.setVisibility(View.VISIBLE);
				ivProfilePic.setVisibility(View.GONE);
				llNotify.setVisibility(View.GONE);
				// The profile editor also receives the drawer fragment, unlike the other screens.
				fragment = new EditProfileFragment(mDrawerLayout,
						drawerFragment);
				title = getResources().getString(R.string.edit_profile_caps);
				tvHomeTitle.setText(title);
				transactFragment("edit_profile");
			}
			break;
		case 6:
			// One change Fragment
			OneChangeFragment myOneChangeFragment = (OneChangeFragment) getSupportFragmentManager()
					.findFragmentByTag("one_change");
			if (myOneChangeFragment != null && myOneChangeFragment.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				ibNavLogout.setVisibility(View.GONE);
				ivProfilePic.setVisibility(View.VISIBLE);
				llNotify.setVisibility(View.INVISIBLE);
				fragment = new OneChangeFragment(mDrawerLayout);
				title = getResources().getString(R.string.onechange_caps);
				tvHomeTitle.setText(title);
				transactFragment("one_change");
			}
			break;
		case 7:
			// leaderboard Fragment
			LeaderBoardFragment myLeaderBoardFragment = (LeaderBoardFragment) getSupportFragmentManager()
					.findFragmentByTag("leaderboard");
			if (myLeaderBoardFragment != null
					&& myLeaderBoardFragment.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				ibNavLogout.setVisibility(View.GONE);
				ivProfilePic.setVisibility(View.VISIBLE);
				llNotify.setVisibility(View.INVISIBLE);
				fragment = new LeaderBoardFragment(mDrawerLayout);
				title = getResources().getString(R.string.leaderboard_caps);
				tvHomeTitle.setText(title);
				transactFragment("leaderboard");
			}
			break;
		case 8:
			// FAQ Fragment
			FAQFragment myFAQFragment = (FAQFragment) getSupportFragmentManager()
					.findFragmentByTag("faq");
			if (myFAQFragment != null && myFAQFragment.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				ibNavLogout.setVisibility(View.GONE);
				ivProfilePic.setVisibility(View.VISIBLE);
				llNotify.setVisibility(View.INVISIBLE);
				fragment = new FAQFragment(mDrawerLayout);
				title = "FAQ";
				tvHomeTitle.setText(title);
				transactFragment("faq");
			}
			break;
		case 9:
			// Fragment EditProfile Fragment
			EditProfileFragment myXEditProfileFragment = (EditProfileFragment) getSupportFragmentManager()
					.findFragmentByTag("edit_profile");
			// Same tag as code 5, so an editor opened through either code counts as already
			// visible here.
			if (myXEditProfileFragment != null
					&& myXEditProfileFragment.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				ibNavLogout.setVisibility(View.VISIBLE);
				ivProfilePic.setVisibility(View.GONE);
				llNotify.setVisibility(View.GONE);
				fragment = new EditProfileFragment(mDrawerLayout,
						drawerFragment);
				title = getResources().getString(R.string.edit_profile_caps);
				tvHomeTitle.setText(title);
				transactFragment("edit_profile");
			}
			break;
		case 10:
			// Reminder fragment
			FragmentReminder myFragmentReminder = (FragmentReminder) getSupportFragmentManager()
					.findFragmentByTag("reminder");
			if (myFragmentReminder != null && myFragmentReminder.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				// INVISIBLE keeps the logout button's space in the toolbar, while GONE would let
				// the title shift.
				ibNavLogout.setVisibility(View.INVISIBLE);
				ivProfilePic.setVisibility(View.GONE);
				llNotify.setVisibility(View.GONE);
				fragment = new FragmentReminder(mDrawerLayout);
				title = "REMINDER";
				tvHomeTitle.setText(title);
				transactFragment("reminder");
			}
			break;
		case 11:
			// Add Reminder fragment
			Fragment_AddReminder myFragment_AddReminder = (Fragment_AddReminder) getSupportFragmentManager()
					.findFragmentByTag("add_reminder");
			if (myFragment_AddReminder != null
					&& myFragment_AddReminder.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				ibNavLogout.setVisibility(View.INVISIBLE);
				ivProfilePic.setVisibility(View.GONE);
				llNotify.setVisibility(View.GONE);
				fragment = new Fragment_AddReminder(mDrawerLayout);
				title = "Add Reminder";
				tvHomeTitle.setText(title);
				transactFragment("add_reminder");
			}
			break;
		case 12:
			// FBDT Result fragment
			FBDTResultFragment myFBDTResultFragment = (FBDTResultFragment) getSupportFragmentManager()
					.findFragmentByTag("fbdt_result");
			if (myFBDTResultFragment != null
					&& myFBDTResultFragment.isVisible()) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				ibProfileEdit.setVisibility(View.GONE);
				ibNavLogout.setVisibility(View.GONE);
				// The result screen hides the avatar but keeps its space, unlike the other
				// screens.
				ivProfilePic.setVisibility(View.INVISIBLE);
				llNotify.setVisibility(View.GONE);
				fragment = new FBDTResultFragment(mDrawerLayout);
				title = "FBDT Result";
				tvHomeTitle.setText(title);
				transactFragment("fbdt_result");
			}
			break;
		// Code 99 changes no screen and only closes the drawer.
		case 99:
			// Only close the drawer
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			break;

		}
	}

	/**
	 * Commits whatever open_product last stored in fragment, so calling this without assigning a
	 * new fragment first re-commits the old instance.
	 */
	public void transactFragment(String tag_value) {
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// replace removes the current fragment in container_body. The tag is what open_product
			// later searches for, so each screen's tag must match between the two places.
			fragmentTransaction.replace(R.id.container_body, fragment,
					tag_value);
			// commitAllowingStateLoss does not throw if the activity state was already saved, for
			// example when onNewIntent arrives while the activity is in the background. The change
			// can be lost if the activity is later recreated.
			fragmentTransaction.commitAllowingStateLoss();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume calling....");

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause calling....");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop calling....");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the background call, and AsyncTask then skips onPostExecute, so
		// no screen change is started after the activity is gone.
		if (mResendOtpTask != null) {
			mResendOtpTask.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Fragment swaps are never added to the back stack, so back handling is decided here and
		// not by the fragment manager.
		TrackDayFragment myFragment = (TrackDayFragment) getSupportFragmentManager()
				.findFragmentByTag("track_day");
		// An open drawer closes first, so a back press never leaves a screen while the drawer
		// covers it.
		if (mDrawerLayout.isDrawerVisible(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			System.out.println("xxxxx back 1");
		} else if (myFragment != null && myFragment.isVisible()) {
			System.out.println("xxxxx back 6");
			showCustomDialog(getApplicationContext(), "",
					"Do you want to exit ?", "Yes", "No", "is_exit", true);
		} else {
			// From any other screen, back returns to Track Day instead of leaving the app.
			open_product(0, "");
		}
	}

	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);

		// The tag given to showCustomDialog decides which branch runs; other tags fall through to
		// the superclass only.
		if (from.equalsIgnoreCase("is_logout")) {
			// Deletes the locally stored plan table along with the stored session values below.
			new FabLifBL().deletePlanTable();
			// Resetting launch_count makes the next onCreate fetch the paid status again.
			preference.saveIntInPreference("launch_count", 0);
			preference.saveStringInPreference("paid_status", "0");
			preference.saveBooleanInPreference("is_login", false);
			preference.saveStringInPreference("social_type", "");
			preference.saveStringInPreference("user_id", "");
			preference.saveStringInPreference("user_name", "");
			preference.saveStringInPreference("password", "");
			preference.saveStringInPreference("email_id", "");
			preference.saveStringInPreference("mobile_number", "");
			preference.saveStringInPreference("entry_point", "");
			preference.saveBooleanInPreference("goal_cholesterol_status", false);
			preference.saveBooleanInPreference("goal_weight_status", false);
			preference.saveBooleanInPreference("goal_sugar_status", false);
			preference.saveBooleanInPreference("goal_bp_status", false);
			preference.saveIntInPreference("verification_status", 0);
			preference.saveStringInPreference("pic_url", "");
			// Values are committed before LoginActivity starts so the next screen reads the
			// cleared session.
			preference.commitPreference();
			Intent in = new Intent(HomeActivity.this, LoginActivity.class);
			startActivity(in);

			// finish removes Home, so back from the login screen does not return to it.
			finish();
		} else if (from.equalsIgnoreCase("is_exit")) {
			// The confirmation dialog is dismissed first so it does not outlive the activity
			// window.
			customDialog.dismiss();
			// Calls the superclass back handling directly, bypassing this class's override, which
			// would otherwise open the exit prompt again.
			super.onBackPressed();
		}
	}

	@Override
	public void onButtonNoClick(String from) {
		super.onButtonNoClick(from);

	}

	// Verification dialog for social login
	public void showVerifyDialog() {

		// Builds the social verify dialog from stored preferences; it can only be left through one
		// of its three buttons.
		View view = getLayoutInflater().inflate(
				R.layout.custom_dialog_verifyaccount, null);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		mSocialVerifyDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// requestFeature has to come before setContentView or Android throws, so the order of
		// these window calls matters.
		mSocialVerifyDialog.getWindow().requestFeature(
				Window.FEATURE_NO_TITLE);
		mSocialVerifyDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The dialog is 40 pixels narrower than the screen; on a 1080-pixel-wide display it is
		// 1040 wide.
		mSocialVerifyDialog.setContentView(view,
				new ViewGroup.LayoutParams((displaymetrics.widthPixels - 40),
						ViewGroup.LayoutParams.WRAP_CONTENT));

		mSocialVerifyDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// Not cancelable, so neither back nor an outside tap dismisses it.
		mSocialVerifyDialog.setCancelable(false);
		TextView tvVerifyMsg = (TextView) mSocialVerifyDialog
				.findViewById(R.id.tvVerifyMsg);
		Button btnVerifyNumber = (Button) mSocialVerifyDialog
				.findViewById(R.id.btnVerifyNumber);
		Button btnUpdateNumber = (Button) mSocialVerifyDialog
				.findViewById(R.id.btnUpdateNumber);
		Button btnCancel = (Button) mSocialVerifyDialog
				.findViewById(R.id.btnCancel);

		// creation type face
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/avenir_book.ttf");
		btnUpdateNumber.setTypeface(face);
		btnVerifyNumber.setTypeface(face);
		tvVerifyMsg.setTypeface(face);
		btnCancel.setTypeface(face);

		boolean entry_status = preference.getbooleanFromPreference(
				"entry_status", false);
		// Refreshes social_mobile from the stored number; ResendOtpTask later passes this field to
		// the social verification screen.
		social_mobile = preference.getStringFromPreference("mobile_number", "");
		String social_type = preference.getStringFromPreference("social_type",
				"");
		String msg = getVerifyDialog(social_type, social_mobile);
		tvVerifyMsg.setText(msg);
		// Both branches apply the same rule: a stored number equal to "11" hides Verify and keeps
		// Update visible; any other number shows Verify and hides Update.
		if (entry_status) {
			if (social_mobile.toString().equalsIgnoreCase("11")) {
				btnVerifyNumber.setVisibility(View.GONE);
			} else {
				btnVerifyNumber.setVisibility(View.VISIBLE);
				btnUpdateNumber.setVisibility(View.GONE);
			}

		} else {
			if (social_mobile.toString().equalsIgnoreCase("11")) {
				btnVerifyNumber.setVisibility(View.GONE);
			} else {
				btnVerifyNumber.setVisibility(View.VISIBLE);
				btnUpdateNumber.setVisibility(View.GONE);
			}

		}
		btnUpdateNumber.setOnClickListener(new View.OnClickListener() {

			// Update Number or not
			@Override
			public void onClick(View v) {

				// Dismissed before finish so the dialog window is closed along with the activity;
				// "Home" tells the next screen where the user came from.
				mSocialVerifyDialog.dismiss();
				Intent in = new Intent(HomeActivity.this,
						UpdateMobileActivity.class);
				in.putExtra("is_switch", "Home");
				startActivity(in);
				finish();

			}
		});

		// Verify Number or not
		btnVerifyNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The OTP is requested only with a connection; without one, the dialog stays open
				// behind an error message.
				if (mConnectionDetector.isConnectingToInternet()) {
					mSocialVerifyDialog.dismiss();
					// A new task is made for each tap because an AsyncTask instance can run only
					// once; "is_social" picks the screen opened on success.
					mResendOtpTask = new ResendOtpTask();
					mResendOtpTask.execute("is_social");
				} else {
					showCustomDialog(
							getApplicationContext(),
							"",
							"Oops! Can't find the internet connection.",
							"OK", null, "", true);
				}

			}
		});
		// Cancel does not close the dialog; it asks to log out, which is the only exit besides
		// verifying.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCustomDialog(getApplicationContext(), "",
						"Do you want to logout?", "Yes", "No", "is_logout",
						true);
			}
		});

		mSocialVerifyDialog.show();
	}

	// for normal login ....dialog
	public void showNormalVerifyDialog() {

		// Uses the same layout as the social dialog, but the message is fixed and only Verify and
		// Cancel are offered.
		View view = getLayoutInflater().inflate(
				R.layout.custom_dialog_verifyaccount, null);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		mNormalVerifyDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		mNormalVerifyDialog.getWindow().requestFeature(
				Window.FEATURE_NO_TITLE);
		mNormalVerifyDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mNormalVerifyDialog.setContentView(view,
				new ViewGroup.LayoutParams((displaymetrics.widthPixels - 40),
						ViewGroup.LayoutParams.WRAP_CONTENT));

		mNormalVerifyDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		mNormalVerifyDialog.setCancelable(false);
		TextView tvVerifyMsg = (TextView) mNormalVerifyDialog
				.findViewById(R.id.tvVerifyMsg);
		Button btnVerifyNumber = (Button) mNormalVerifyDialog
				.findViewById(R.id.btnVerifyNumber);
		Button btnUpdateNumber = (Button) mNormalVerifyDialog
				.findViewById(R.id.btnUpdateNumber);
		Button btnCancel = (Button) mNormalVerifyDialog
				.findViewById(R.id.btnCancel);

		// creation type face
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/avenir_book.ttf");
		btnUpdateNumber.setTypeface(face);
		btnVerifyNumber.setTypeface(face);
		tvVerifyMsg.setTypeface(face);
		btnCancel.setTypeface(face);
		// Update is always hidden here, so normal users can only verify the stored number or log
		// out.
		btnUpdateNumber.setVisibility(View.GONE);
		btnVerifyNumber.setVisibility(View.VISIBLE);
		tvVerifyMsg
				.setText("Logged in with FabLif. Please verify your mobile number to proceed");

		// Verify Number or not
		btnVerifyNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {
					mNormalVerifyDialog.dismiss();
					mResendOtpTask = new ResendOtpTask();
					// "is_normal" makes a successful OTP request open AccountVerifyActivity.
					mResendOtpTask.execute("is_normal");
				} else {
					showCustomDialog(
							getApplicationContext(),
							"",
							"Oops! Can't find the internet connection.",
							"OK", null, "", true);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCustomDialog(getApplicationContext(), "",
						"Do you want to logout?", "Yes", "No", "is_logout",
						true);
			}
		});

		mNormalVerifyDialog.show();
	}

	/**
	 * Shows a blocking progress dialog, sends the stored mobile number for a new OTP, then moves
	 * to the verification screen chosen by the parameter or shows the server's error.
	 */
	public class ResendOtpTask extends AsyncTask<String, String, JSONObject> {
		ProgressDialog mProgressDialog;
		String switch_type = null;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(HomeActivity.this);
			// The dialog is shown on the UI thread before doInBackground starts and is dismissed
			// at the end of onPostExecute.
			mProgressDialog.show();
			mProgressDialog.setMessage("Resend OTP...");
			mProgressDialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// params[0] is the switch type, "is_social" or "is_normal"; it is kept in a field so
			// onPostExecute can read it on the UI thread.
			switch_type = params[0].toString();
			UserFunctions mFun = new UserFunctions();
			// The number is read from preferences at run time, not from social_mobile.
			JSONObject mJsonObj = mFun.resendOTPVerify(preference
					.getStringFromPreference("mobile_number", ""));
			return mJsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);
			// A null response skips all handling and only dismisses the progress dialog.
			if (mJson != null) {
				try {
					JSONObject mJObj = mJson.getJSONObject("result");
					// inner_status arrives as a string, so it is parsed to int. Status 1 opens a
					// verification screen, -1 shows the message, and any other value changes
					// nothing.
					int status_code = Integer.parseInt(mJObj
							.getString("inner_status"));
					if (status_code == 1) {
						// successfully sent
						String status_msg = mJObj.getString("inner_result");
						// A switch type other than these two leaves the activity as it is, even on
						// success.
						if (switch_type.toString()
								.equalsIgnoreCase("is_social")) {
							Intent in = new Intent(HomeActivity.this,
									SocialVerifyAccount.class);
							// The social screen receives the number refreshed by showVerifyDialog,
							// under the key "forgot_mobile".
							in.putExtra("forgot_mobile", social_mobile);
							in.putExtra("is_switch", "Home");
							startActivity(in);
							finish();
						} else if (switch_type.toString().equalsIgnoreCase(
								"is_normal")) {
							Intent in = new Intent(HomeActivity.this,
									AccountVerifyActivity.class);
							startActivity(in);
							finish();
						}
					} else if (status_code == -1) {
						// sending failed: show the server message
						String status_msg = mJObj.getString("inner_result");
						// The server's inner_result text is shown as is, with an "OK" button only.
						showCustomDialog(getApplicationContext(), "",
								status_msg, "OK", null, "is_resend_fail", true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Reached after a null response, a handled status, or a JSONException, so the progress
			// dialog closes in each of those paths.
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Fetches the user's paid group status as the raw inner_status string; onCreate runs it
	 * through get() and stores the result as paid_status.
	 */
	public class GetPaidGroupMemTask extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loader is hidden again in onPostExecute.
			showLoader();
		}

		@Override
		protected String doInBackground(String... params) {
			UserFunctions mFun = new UserFunctions();
			JSONObject mGroupMemjObj = mFun
					.getPaidGroupMembers(preference.getStringFromPreference(
							"user_id", ""));
			String inner_status;
			try {
				// Only result.inner_status is read; the rest of the response is ignored.
				inner_status = mGroupMemjObj.getJSONObject("result").getString(
						"inner_status");
			} catch (JSONException e) {
				e.printStackTrace();
				// "99" is returned on a JSON error, so a malformed response still stores a value
				// in paid_status.
				inner_status = "99";
			}
			return inner_status;
		}

		@Override
		protected void onPostExecute(String mJson) {
			super.onPostExecute(mJson);
			// onPostExecute only hides the loader; the result reaches onCreate through get().
			hideLoader();
		}

	}

	// adapter class of viewpager
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Slide drawables, one page per entry; getCount returns their number, three for
		 * arrSlideItem.
		 */
		private int[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(int[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		/**
		 * Each page inflates its own layout with an image and a Skip button, so Skip works from
		 * any slide.
		 */
		@Override
		public Object instantiateItem(final View view, int position) {
			View imageLayout = inflater.inflate(R.layout.render_type_text,
					null);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.daimajia_slider_image);
			Button btnSkip = (Button) imageLayout.findViewById(R.id.btnSkip);
			// Skip stores helping_show = 1 before hiding the pager, so handleHelpingScr keeps the
			// slides hidden on later starts.
			btnSkip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					preference.saveIntInPreference("helping_show", 1);
					preference.commitPreference();
					mViewPager.setVisibility(View.GONE);

				}
			});
			// position runs from 0 to getCount() - 1, so it always indexes inside images.
			imageView.setImageResource(images[position]);
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the inflated view itself, so equality matches the view to its
			// page.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}

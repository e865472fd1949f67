/*
 * Shows the signed-in user's profile in an edit form, validates the edits, sends them back to the
 * server, and lets the user replace the profile picture from the gallery or the camera.
 * onCreateView sets up the views through initViews, then starts GetUserProfileTask when online;
 * its result fills the form and refreshes the stored preference values. The submit button runs
 * performCheckProfileData, which builds a ProfileDetailDao and hands it to EditProfileTask. A
 * picked or captured image comes back through onActivityResult and goes to UploadImageTask, whose
 * new picture is shown and passed to the drawer listener. Each task shows llProgress while it
 * runs, and the server's error dialogs carry tag strings that onButtonYesClick uses to choose
 * between retrying, closing and leaving the screen.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.ProfileDetailDao;
import com.example.fablif_app_12oct.HomeActivity;
import com.example.fablif_app_12oct.NetworkUtill.AsyncImages;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.NetworkUtill.UtillImageLoad;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.evnerio.fablif_app_12oct.Adapter.MySpinnerAdapter;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener;
import com.vlink.fablif.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own date-set listener for the birth-date picker and its own click listener,
 * but only the submit button is registered with it as a click listener.
 */
public class EditProfileFragment extends BaseFragment implements OnDateSetListener,
		OnClickListener {

	/**
	 * Request code for the camera intent. It must differ from SELECT_PHOTO because
	 * onActivityResult tells the two results apart by this code alone.
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1888;
	Typeface face;
	private EditText etName, etEmail, etPassword, etDOB, etHeightFeet,
			etHeightInch, etWeight, etCity, etCountry;

	private LinearLayout llPassword, llProgress, llEditProfile, llNetworkAlert;
	private TextView tvGender, tvNetworkAlert, tvEditNote;
	private RadioButton rbMale, rbFemale;
	DatePickerDialog datePickerDialog;
	private Button btnSubmit, btnNetworkAlert;
	ConnectionDetector mConnectionDetector;
	EditProfileTask mEditProfileTask;
	GetUserProfileTask mGetUserProfileTask;
	private Spinner spLifeStyle, spCity, spCountry;
	Preference mPreference;
	MySpinnerAdapter mLiftStyleAdapter;
	List<String> lifeStyleArray;

	private ImageView ivProfilePic;
	private static final int SELECT_PHOTO = 100;
	/**
	 * Static, so it is shared by every instance of the fragment. It is set before the camera
	 * starts and set again after the camera returns.
	 */
	public static Uri fileUri;
	/**
	 * Holds the target file path from getOutputMediaFile, is then replaced by the result of
	 * decodeFileSize, and that value is what UploadImageTask uploads.
	 */
	String camera_imagepath;
	private static final int MEDIA_TYPE_IMAGE = 1;

	Fragment.SavedState mSavedState;

	/**
	 * Gets the new bitmap after a successful upload so the navigation drawer can show the same
	 * picture.
	 */
	private AsyncImages asyncImageLisner;
	FullDrawerLayout mDrawerLayout;

	public EditProfileFragment() {
	}

	/**
	 * The drawer and picture listener are set only through this constructor. An instance recreated
	 * through the no-argument constructor has both as null, which is why onResume checks
	 * mDrawerLayout and takes the picture listener from the host's drawer fragment.
	 */
	@SuppressLint("ValidFragment")
	public EditProfileFragment(FullDrawerLayout mDrawerLayout,
			NavigationDrawerFragment drawerFragment) {
		this.mDrawerLayout = mDrawerLayout;
		this.asyncImageLisner = drawerFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before any listener below because the listeners and the entry_point
		// check read fields that it assigns, including mPreference.
		View rootView = inflater.inflate(R.layout.fragment_edit_profile,
				container, false);
		initViews(rootView);

		// Only logs the check_pic value that onSaveInstanceState stored, with 1 as the default
		// when the key is absent.
		if (savedInstanceState != null) {
			System.out.println("ggggg onCrate log image : "
					+ savedInstanceState.getInt("check_pic", 1));
		}

		etDOB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker lets the user choose years from 1910 to 2028 and closes after a
				// single tap. The chosen date comes back through onDateSet.
				datePickerDialog.setVibrate(true);
				datePickerDialog.setYearRange(1910, 2028);
				datePickerDialog.setCloseOnSingleTapDay(true);
				datePickerDialog.show(getChildFragmentManager(), DATEPICKER_TAG);

			}
		});

		// The two gender buttons are toggled by hand here so that choosing one always unchecks the
		// other.
		rbFemale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rbFemale.setChecked(true);
				rbMale.setChecked(false);
			}
		});

		rbMale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rbMale.setChecked(true);
				rbFemale.setChecked(false);
			}
		});

		// ######### Picture ############
		ivProfilePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage();

			}
		});

		// Accounts that came in through social sign-in get no password row. The visibility of
		// llPassword is what later tells performCheckProfileData whether to check a password.
		// Other accounts see the stored password filled in.
		if (mPreference.getStringFromPreference("entry_point", "").toString().equalsIgnoreCase("SOCIAL")) {
			llPassword.setVisibility(View.GONE);
		} else {
			llPassword.setVisibility(View.VISIBLE);
			etPassword.setText(mPreference.getStringFromPreference("password", ""));
		}

		// When online, the form is shown and the profile is fetched. When offline, only the alert
		// panel is shown. The retry button, the panel itself and the get_fail_response dialog
		// repeat this same check.
		if (mConnectionDetector.isConnectingToInternet()) {
			llEditProfile.setVisibility(View.VISIBLE);
			llNetworkAlert.setVisibility(View.GONE);
			mGetUserProfileTask = new GetUserProfileTask(EditProfileFragment.this);
			mGetUserProfileTask.execute("");
		} else {
			llEditProfile.setVisibility(View.GONE);
			llNetworkAlert.setVisibility(View.VISIBLE);
		}

		// Retries the connection check and the profile fetch, so the user can recover once the
		// network is back.
		btnNetworkAlert.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {
					llEditProfile.setVisibility(View.VISIBLE);
					llNetworkAlert.setVisibility(View.GONE);
					mGetUserProfileTask = new GetUserProfileTask(EditProfileFragment.this);
					mGetUserProfileTask.execute("");
				} else {
					llEditProfile.setVisibility(View.GONE);
					llNetworkAlert.setVisibility(View.VISIBLE);
				}
			}
		});

		llNetworkAlert.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {
					llEditProfile.setVisibility(View.VISIBLE);
					llNetworkAlert.setVisibility(View.GONE);
					mGetUserProfileTask = new GetUserProfileTask(EditProfileFragment.this);
					mGetUserProfileTask.execute("");
				} else {
					llEditProfile.setVisibility(View.GONE);
					llNetworkAlert.setVisibility(View.VISIBLE);
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// An instance made by the no-argument constructor has no listener. It takes the fragment
		// with id fragment_navigation_drawer instead, and that fragment must implement AsyncImages
		// or the cast throws ClassCastException.
		if (asyncImageLisner == null) {
			asyncImageLisner = (AsyncImages) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
		}
		// A delay of zero still defers closeDrawer until after the current message, so the drawer
		// closes once the resume has finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mDrawerLayout != null) {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}
			}
		}, 0);
	}

	private void initViews(View rootView) {

		// The Avenir font is loaded from assets once and applied to each text field, label, radio
		// button and the submit button below.
		face = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/avenir_book.ttf");
		mConnectionDetector = new ConnectionDetector(getActivity());

		llPassword = (LinearLayout) rootView.findViewById(R.id.llPassword);
		llProgress = (LinearLayout) rootView.findViewById(R.id.llProgress);
		llEditProfile = (LinearLayout) rootView.findViewById(R.id.llEditProfile);
		llNetworkAlert = (LinearLayout) rootView.findViewById(R.id.llNetworkAlert);

		etName = (EditText) rootView.findViewById(R.id.etName);
		etEmail = (EditText) rootView.findViewById(R.id.etEmail);
		etPassword = (EditText) rootView.findViewById(R.id.etPassword);
		etDOB = (EditText) rootView.findViewById(R.id.etDOB);
		etHeightFeet = (EditText) rootView.findViewById(R.id.etHeightFeet);
		etHeightInch = (EditText) rootView.findViewById(R.id.etHeightInch);
		etWeight = (EditText) rootView.findViewById(R.id.etWeight);
		etCity = (EditText) rootView.findViewById(R.id.etCity);
		etCountry = (EditText) rootView.findViewById(R.id.etCountry);
		spLifeStyle = (Spinner) rootView.findViewById(R.id.spLifeStyle);

		tvGender = (TextView) rootView.findViewById(R.id.tvGender);
		tvNetworkAlert = (TextView) rootView.findViewById(R.id.tvNetworkAlert);
		tvEditNote = (TextView) rootView.findViewById(R.id.tvEditNote);
		rbFemale = (RadioButton) rootView.findViewById(R.id.rbFemale);
		rbMale = (RadioButton) rootView.findViewById(R.id.rbMale);

		btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		btnNetworkAlert = (Button) rootView.findViewById(R.id.btnNetworkAlert);
		ivProfilePic = (ImageView) rootView.findViewById(R.id.ivProfilePic);


		etName.setTypeface(face);
		etEmail.setTypeface(face);
		etPassword.setTypeface(face);
		etDOB.setTypeface(face);
		etHeightFeet.setTypeface(face);
		etHeightInch.setTypeface(face);
		etWeight.setTypeface(face);
		etCity.setTypeface(face);
		etCountry.setTypeface(face);

		tvGender.setTypeface(face);
		tvNetworkAlert.setTypeface(face);
		tvEditNote.setTypeface(face);
		rbFemale.setTypeface(face);
		rbMale.setTypeface(face);

		btnSubmit.setTypeface(face);

		btnSubmit.setTypeface(face);
		btnSubmit.setOnClickListener(this);

		// The picker starts at today's date until GetUserProfileTask replaces it with one built
		// from the stored birth date.
		final Calendar calendar = Calendar.getInstance();
		datePickerDialog = DatePickerDialog.newInstance(this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), true);

		// Must be created here, before onCreateView reads entry_point and password from it.
		mPreference = new Preference(getActivity());

		// Index 0 is the placeholder that performCheckProfileData rejects by its text, "Select
		// Lifestyle". GetUserProfileTask maps sedentary, Moderate and Active to indices 1, 2 and
		// 3, so the array must keep that order.
		lifeStyleArray = Arrays.asList(getActivity().getResources()
				.getStringArray(R.array.strLifeStyle));
		mLiftStyleAdapter = new MySpinnerAdapter(getActivity(),
				R.layout.profile_spinner_text_dorpdown, lifeStyleArray);
		spLifeStyle.setAdapter(mLiftStyleAdapter);
		spLifeStyle.setSelection(0);

	}

	/**
	 * Builds the gallery-or-camera chooser. The dialog is as wide as the screen minus 40 pixels,
	 * so a 1080-pixel-wide display gives a 1040-pixel dialog.
	 */
	private void selectImage() {

		final Dialog mDialog = new Dialog(getActivity());
		LayoutInflater li = getActivity().getLayoutInflater();
		View mDialogView = li.inflate(
				R.layout.custom_image_selection_dialog, null);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		mDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// Android requires requestFeature to be called before setContentView, which is why this
		// comes ahead of the layout call.
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.setContentView(mDialogView, new ViewGroup.LayoutParams(
				displaymetrics.widthPixels - 40, ViewGroup.LayoutParams.WRAP_CONTENT));
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setCancelable(true);

		TextView tvPicChooseHeader = (TextView) mDialog.findViewById(R.id.tvPicChooseHeader);

		final RadioButton rbGallary = (RadioButton) mDialog.findViewById(R.id.rbGallary);
		final RadioButton rbCamera = (RadioButton) mDialog.findViewById(R.id.rbCamera);

		tvPicChooseHeader.setTypeface(face);
		rbGallary.setTypeface(face);
		rbCamera.setTypeface(face);
		rbGallary.setChecked(true);
		rbCamera.setChecked(false);

		rbGallary.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rbGallary.setChecked(true);
				rbCamera.setChecked(false);
				// Opens any app that can pick an image. The chosen item's URI comes back under
				// SELECT_PHOTO.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, SELECT_PHOTO);
				mDialog.dismiss();
			}
		});

		rbCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rbCamera.setChecked(true);
				rbGallary.setChecked(false);
				// The camera starts only if at least one installed activity handles
				// ACTION_IMAGE_CAPTURE. Otherwise the user sees the "Camera Not Working" dialog.
				if (isIntentAvailable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE)) {
					mDialog.dismiss();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
					if (file == null) {
						// No folder to save the picture in, so the camera is not started.
						showCustomDialog(getActivity(), "", "Camera Not Working", "OK", null, "", true);
						return;
					}
					// EXTRA_OUTPUT makes the camera app write the full-size photo to this file.
					// This is why onActivityResult reads the file path and ignores the returned
					// intent's data.
					fileUri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					intent.putExtra("fileName", file.getName());
					startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				} else {
					showCustomDialog(getActivity(), "", "Camera Not Working", "OK", null, "", true);
					mDialog.dismiss();
				}
			}
		});

		mDialog.show();
	}

	/**
	 * Returns the JPEG path inside the FabLif folder on external storage, named after whatever is
	 * in the name field. A name of "Sam" gives FabLif/Sam.jpg, so taking a second photo under the
	 * same name writes over the first. Returns null when the folder cannot be created, and also
	 * for any type other than MEDIA_TYPE_IMAGE. As a side effect it stores the path in
	 * camera_imagepath.
	 */
	private File getOutputMediaFile(int type) {
		File mediaFile = null;
		// App folder on external storage
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/FabLif");
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			Log.d("test camera", "Oops! Failed create ");
		} else {
			String timeStamp = "" + System.currentTimeMillis();
			if (type == MEDIA_TYPE_IMAGE) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + etName.getText().toString() + ".jpg");
				camera_imagepath = mediaFile.getAbsolutePath();
				System.out.println("camera image_path" + camera_imagepath);
			}
		}
		return mediaFile;
	}

	/**
	 * True when at least one activity matches the action under MATCH_DEFAULT_ONLY, which is the
	 * set that an implicit startActivity could launch.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a camera result, the file path is worked out again from the name field and passed to
		// decodeFileSize with 200 by 200. A gallery result is passed with 500 by 500 instead. A
		// cancelled result of either kind does nothing.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
				fileUri = Uri.fromFile(file);
				camera_imagepath = decodeFileSize(camera_imagepath, 200, 200);
				new UploadImageTask().execute(camera_imagepath);
			}
		} else if (requestCode == SELECT_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				// The gallery returns a content URI, and getPath turns it into a file path for the
				// upload.
				Uri selectedImage = data.getData();
				camera_imagepath = getPath(selectedImage);
				camera_imagepath = decodeFileSize(camera_imagepath, 500, 500);
				new UploadImageTask().execute(camera_imagepath);
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores 10 under check_pic. The key is only read back by the logging in onCreateView and
		// onViewStateRestored.
		outState.putInt("check_pic", 10);
		
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			System.out.println("ggggg restore log image : " + savedInstanceState.getInt("check_pic"));
		}
	}

	/**
	 * Tries a full-size decode first. On OutOfMemoryError it decodes again with inSampleSize 4,
	 * which quarters each side, so a 4000x3000 image becomes 1000x750, or one sixteenth of the
	 * pixels.
	 */
	public Bitmap decodeFile(Uri uriFile) throws OutOfMemoryError {
		String filePath = uriFile.getPath();
		Bitmap imageBitmap = null;
		try {
			imageBitmap = BitmapFactory.decodeFile(filePath);
		} catch (OutOfMemoryError e) {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = 4;
			bmOptions.inPurgeable = true;
			imageBitmap = BitmapFactory.decodeFile(filePath, bmOptions);
		}
		return imageBitmap;
	}

	/**
	 * Looks up the MediaStore DATA column for the URI and reads the first row. managedQuery ties
	 * the cursor to the activity's lifecycle. A null cursor falls back to the URI's own path, and
	 * a null URI gives null.
	 */
	public String getPath(Uri uri) {
		String path = null;
		if (uri != null) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			} else
				path = uri.getPath();
		}
		return path;
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		// The picker's month is zero-based, so adding 1 turns March from 2 into 3 before the date
		// is checked and formatted.
		month = month + 1;
		datePickerDialog = DatePickerDialog.newInstance(this, year, month, day, true);
		String strDOB = checkDateOfBirth(year, month, day);
		// checkDateOfBirth signals a rejected date with the text show_alert. In that case the
		// field keeps its old value and the minimum-age dialog is shown.
		if (strDOB.toString().equalsIgnoreCase("show_alert")) {
			showCustomDialog(getActivity(), "", "User should be minimum 13 year old.", "OK", null, "", true);
		} else {
			etDOB.setText(strDOB);
		}
	}

	// ####################### Edit Profile Section #######################

	public static final String DATEPICKER_TAG = "datepicker";

	@Override
	public void onClick(View v) {
		// Only btnSubmit is registered with this listener, in initViews.
		if (v.getId() == R.id.btnSubmit) {
			performCheckProfileData();
		}
	}

	/**
	 * Checks run in a fixed order: name, the letters in the name, feet, weight, then lifestyle.
	 * The first failure focuses its field, shows a dialog and stops. After that the code branches
	 * on whether inches were typed (then 0 to 11 is required) and on whether the password row is
	 * visible (then at least 6 characters are required). Each passing path builds the same
	 * ProfileDetailDao and sends it only if the device is online.
	 */
	private void performCheckProfileData() {
		if (etName.getText().toString().equalsIgnoreCase("")) {
			showCustomDialog(getActivity(), "", "Please enter name.", "OK", null, "", true);
			etName.requestFocus();
		} else if (!isValidString(etName.getText().toString())) {
			showCustomDialog(getActivity(), "", "Name should be alphabets (a-z) only.", "OK", null, "", true);
			etName.requestFocus();
		} else if (etHeightFeet.getText().toString().equalsIgnoreCase("")) {
			etHeightFeet.requestFocus();
			showCustomDialog(getActivity(), "", "Please enter height (feet).", "OK", null, "", true);
		} else if (!isInteger(etHeightFeet.getText().toString())) {
			etHeightFeet.requestFocus();
			showCustomDialog(getActivity(), "", "Wrong values! Please enter the height (ft) between 1-7.", "OK", null, "", true);
		} else if (isInteger(etHeightFeet.getText().toString()) && Integer.parseInt(etHeightFeet.getText().toString()) > 7 || Integer.parseInt(etHeightFeet.getText().toString()) < 1) {
			etHeightFeet.requestFocus();
			showCustomDialog(getActivity(), "", "Wrong values! Please enter the height (ft) between 1-7.", "OK", null, "", true);
		} else if (etWeight.getText().toString().equalsIgnoreCase("")) {
			etWeight.requestFocus();
			showCustomDialog(getActivity(), "", "Please enter weight (kgs).", "OK", null, "", true);
		} else if (!isDoubleCheck(etWeight.getText().toString())) {
			etWeight.requestFocus();
			showCustomDialog(getActivity(), "", "Wrong values! Please enter the body weight (kgs) between 30-200.", "OK", null, "", true);
		} else if (isDoubleCheck(etWeight.getText().toString()) && Double.parseDouble(etWeight.getText().toString()) > 200 || Double.parseDouble(etWeight.getText().toString()) < 30) {
			etWeight.requestFocus();
			showCustomDialog(getActivity(), "", "Wrong values! Please enter the body weight (kgs) between 30-200.", "OK", null, "", true);
		} else if (spLifeStyle.getSelectedItem().toString().equalsIgnoreCase("Select Lifestyle")) {
			showCustomDialog(getActivity(), "", "Please select lifestyle.", "OK", null, "", true);
		} else if (etHeightInch.getText().toString().length() > 0) {

			if (etHeightInch.getText().toString().equalsIgnoreCase("")) {
				etHeightInch.requestFocus();
				showCustomDialog(getActivity(), "", "Please enter height (in).", "OK", null, "", true);
			} else if (!isInteger(etHeightInch.getText().toString())) {
				etHeightInch.requestFocus();
				showCustomDialog(getActivity(), "", "Wrong values! Please enter the height (in) between 0-11.", "OK", null, "", true);
			} else if (isInteger(etHeightInch.getText().toString()) && Integer.parseInt(etHeightInch.getText().toString()) > 11 || Integer.parseInt(etHeightInch.getText().toString()) < 0) {
				etHeightInch.requestFocus();
				showCustomDialog(getActivity(), "", "Wrong values! Please enter the height (in) between 0-11.", "OK", null, "", true);
			} else if (llPassword.getVisibility() == View.GONE) {

				// The password row is hidden for social sign-in, so no password checks run on this
				// path.
				ProfileDetailDao mProfileDao = new ProfileDetailDao();
				mProfileDao.name = etName.getText().toString();
				mProfileDao.email = etEmail.getText().toString();
				if (etDOB.getText().toString().equalsIgnoreCase("")) {
					// An empty birth date is sent as 0000-00-00, which GetUserProfileTask turns
					// back into an empty field when loading.
					mProfileDao.dob = "0000-00-00";
				} else {
					mProfileDao.dob = convertDateFormat1(etDOB.getText().toString());
				}
				mProfileDao.height_feet = etHeightFeet.getText().toString();
				if (etHeightInch.getText().toString().equalsIgnoreCase("")) {
					// An empty inch field is sent as "00".
					mProfileDao.height_inch = "00";
				} else {
					mProfileDao.height_inch = etHeightInch.getText().toString();
				}
				mProfileDao.weight = etWeight.getText().toString();
				mProfileDao.lifestyle = spLifeStyle.getSelectedItem().toString();

				if (etCity.getText().toString().equalsIgnoreCase("")) {
					// An empty city is sent as the text "null", which GetUserProfileTask treats as
					// an empty city when loading.
					mProfileDao.city = "null";
					mProfileDao.country = etCountry.getText().toString();

					// If neither gender button is checked, gender stays unset on the dao. A null
					// gender from the server loads as male.
					if (rbMale.isChecked()) {
						mProfileDao.gender = "M";
					} else if (rbFemale.isChecked()) {
						mProfileDao.gender = "F";
					}

					if (llPassword.getVisibility() == View.GONE) {
						// With the password row hidden, a fixed placeholder is sent, because the
						// request always takes a password argument.
						mProfileDao.password = "123456";
					} else {
						mProfileDao.password = etPassword.getText().toString();
					}

					// Connectivity is checked again right before sending. When offline, the form
					// is hidden behind the alert panel, but the typed values stay in the fields.
					if (mConnectionDetector.isConnectingToInternet()) {
						llNetworkAlert.setVisibility(View.GONE);
						llEditProfile.setVisibility(View.VISIBLE);

						mEditProfileTask = new EditProfileTask();
						mEditProfileTask.execute(mProfileDao);

					} else {
						llNetworkAlert.setVisibility(View.VISIBLE);
						llEditProfile.setVisibility(View.GONE);
					}

				} else if (!isValidString(etCity.getText().toString())) {
					// A city that is not empty must also pass isValidString, otherwise nothing is
					// sent.
					showCustomDialog(getActivity(), "", "Please enter city name in alphabet (a-z).", "OK", null, "", true);
					etCity.requestFocus();
				} else {
					mProfileDao.city = etCity.getText().toString();
					mProfileDao.country = etCountry.getText().toString();

					if (rbMale.isChecked()) {
						mProfileDao.gender = "M";
					} else if (rbFemale.isChecked()) {
						mProfileDao.gender = "F";
					}

					if (llPassword.getVisibility() == View.GONE) {
						mProfileDao.password = "123456";
					} else {
						mProfileDao.password = etPassword.getText().toString();
					}

					if (mConnectionDetector.isConnectingToInternet()) {
						llNetworkAlert.setVisibility(View.GONE);
						llEditProfile.setVisibility(View.VISIBLE);

						mEditProfileTask = new EditProfileTask();
						mEditProfileTask.execute(mProfileDao);

					} else {
						llNetworkAlert.setVisibility(View.VISIBLE);
						llEditProfile.setVisibility(View.GONE);
					}

				}

			} else if (etPassword.getText().toString().equalsIgnoreCase("")) {
				// These password checks run only when the row is visible, meaning the account is
				// not a social sign-in.
				showCustomDialog(getActivity(), "", "Plese enter Password.", "OK", null, "", true);
				etPassword.requestFocus();
			} else if (etPassword.getText().toString().trim().length() < 6) {
				// Length is measured after trimming, so "  abcd  " counts as 4 characters and is
				// rejected.
				showCustomDialog(getActivity(), "", "Password should be 6-digit.", "OK", null, "", true);
				etPassword.requestFocus();
			} else {
				ProfileDetailDao mProfileDao = new ProfileDetailDao();
				mProfileDao.name = etName.getText().toString();
				mProfileDao.email = etEmail.getText().toString();
				if (etDOB.getText().toString().equalsIgnoreCase("")) {
					mProfileDao.dob = "0000-00-00";
				} else {
					mProfileDao.dob = convertDateFormat1(etDOB.getText().toString());
				}
				mProfileDao.height_feet = etHeightFeet.getText().toString();
				if (etHeightInch.getText().toString().equalsIgnoreCase("")) {
					mProfileDao.height_inch = "00";
				} else {
					mProfileDao.height_inch = etHeightInch.getText().toString();
				}
				mProfileDao.weight = etWeight.getText().toString();
				mProfileDao.lifestyle = spLifeStyle.getSelectedItem().toString();

				if (etCity.getText().toString().equalsIgnoreCase("")) {
					mProfileDao.city = "null";
					mProfileDao.country = etCountry.getText().toString();

					if (rbMale.isChecked()) {
						mProfileDao.gender = "M";
					} else if (rbFemale.isChecked()) {
						mProfileDao.gender = "F";
					}
					if (llPassword.getVisibility() == View.GONE) {
						mProfileDao.password = "123456";
					} else {
						mProfileDao.password = etPassword.getText().toString();
					}

					if (mConnectionDetector.isConnectingToInternet()) {
						llNetworkAlert.setVisibility(View.GONE);
						llEditProfile.setVisibility(View.VISIBLE);

						mEditProfileTask = new EditProfileTask();
						mEditProfileTask.execute(mProfileDao);

					} else {
						llNetworkAlert.setVisibility(View.VISIBLE);
						llEditProfile.setVisibility(View.GONE);
					}

				} else if (!isValidString(etCity.getText().toString())) {
					showCustomDialog(getActivity(), "", "Please enter city name in alphabet (a-z).", "OK", null, "", true);
					etCity.requestFocus();
				} else {
					mProfileDao.city = etCity.getText().toString();
					mProfileDao.country = etCountry.getText().toString();

					if (rbMale.isChecked()) {
						mProfileDao.gender = "M";
					} else if (rbFemale.isChecked()) {
						mProfileDao.gender = "F";
					}

					if (llPassword.getVisibility() == View.GONE) {
						mProfileDao.password = "123456";
					} else {
						mProfileDao.password = etPassword.getText().toString();
					}

					if (mConnectionDetector.isConnectingToInternet()) {
						llNetworkAlert.setVisibility(View.GONE);
						llEditProfile.setVisibility(View.VISIBLE);

						mEditProfileTask = new EditProfileTask();
						mEditProfileTask.execute(mProfileDao);

					} else {
						llNetworkAlert.setVisibility(View.VISIBLE);
						llEditProfile.setVisibility(View.GONE);
					}

				}
			}

		} else {

			// This path is reached when the inch field is empty; the dao still gets "00" for
			// inches below.
			if (llPassword.getVisibility() == View.GONE) {

				ProfileDetailDao mProfileDao = new ProfileDetailDao();
				mProfileDao.name = etName.getText().toString();
				mProfileDao.email = etEmail.getText().toString();
				if (etDOB.getText().toString().equalsIgnoreCase("")) {
					mProfileDao.dob = "0000-00-00";
				} else {
					mProfileDao.dob = convertDateFormat1(etDOB.getText().toString());
				}
				mProfileDao.height_feet = etHeightFeet.getText().toString();
				if (etHeightInch.getText().toString().equalsIgnoreCase("")) {
					mProfileDao.height_inch = "00";
				} else {
					mProfileDao.height_inch = etHeightInch.getText().toString();
				}
				mProfileDao.weight = etWeight.getText().toString();
				mProfileDao.lifestyle = spLifeStyle.getSelectedItem().toString();

				if (etCity.getText().toString().equalsIgnoreCase("")) {
					mProfileDao.city = "null";
				} else if (!isValidString(etCity.getText().toString())) {
					showCustomDialog(getActivity(), "", "Please enter city name in alphabet (a-z).", "OK", null, "", true);
					etCity.requestFocus();
					// The early return stops a city that fails validation from being sent.
					return;
				} else {
					mProfileDao.city = etCity.getText().toString();
				}

				mProfileDao.country = etCountry.getText().toString();

				if (rbMale.isChecked()) {
					mProfileDao.gender = "M";
				} else if (rbFemale.isChecked()) {
					mProfileDao.gender = "F";
				}

				if (llPassword.getVisibility() == View.GONE) {
					mProfileDao.password = "123456";
				} else {
					mProfileDao.password = etPassword.getText().toString();
				}
				
				if (mConnectionDetector.isConnectingToInternet()) {
					llNetworkAlert.setVisibility(View.GONE);
					llEditProfile.setVisibility(View.VISIBLE);

					mEditProfileTask = new EditProfileTask();
					mEditProfileTask.execute(mProfileDao);

				} else {
					llNetworkAlert.setVisibility(View.VISIBLE);
					llEditProfile.setVisibility(View.GONE);
				}

			} else if (etPassword.getText().toString().equalsIgnoreCase("")) {
				// Same password rule as the inch-filled branch, with slightly different message
				// wording.
				showCustomDialog(getActivity(), "", "Please enter password.", "OK", null, "", true);
				etPassword.requestFocus();
			} else if (etPassword.getText().toString().trim().length() < 6) {
				showCustomDialog(getActivity(), "", "Password should be 6-digit.", "OK", null, "", true);
				etPassword.requestFocus();
			} else {
				ProfileDetailDao mProfileDao = new ProfileDetailDao();
				mProfileDao.name = etName.getText().toString();
				mProfileDao.email = etEmail.getText().toString();
				if (etDOB.getText().toString().equalsIgnoreCase("")) {
					mProfileDao.dob = "0000-00-00";
				} else {
					mProfileDao.dob = convertDateFormat1(etDOB.getText().toString());
				}
				mProfileDao.height_feet = etHeightFeet.getText().toString();
				if (etHeightInch.getText().toString().equalsIgnoreCase("")) {
					mProfileDao.height_inch = "00";
				} else {
					mProfileDao.height_inch = etHeightInch.getText().toString();
				}
				mProfileDao.weight = etWeight.getText().toString();
				mProfileDao.lifestyle = spLifeStyle.getSelectedItem().toString();

				if (etCity.getText().toString().equalsIgnoreCase("")) {
					mProfileDao.city = "null";
				} else if (!isValidString(etCity.getText().toString())) {
					showCustomDialog(getActivity(), "", "Please enter city name in alphabet (a-z).", "OK", null, "", true);
					etCity.requestFocus();
					return;
				} else {
					mProfileDao.city = etCity.getText().toString();
				}

				mProfileDao.country = etCountry.getText().toString();

				if (rbMale.isChecked()) {
					mProfileDao.gender = "M";
				} else if (rbFemale.isChecked()) {
					mProfileDao.gender = "F";
				}

				if (llPassword.getVisibility() == View.GONE) {
					mProfileDao.password = "123456";
				} else {
					mProfileDao.password = etPassword.getText().toString();
				}
				
				if (mConnectionDetector.isConnectingToInternet()) {
					llNetworkAlert.setVisibility(View.GONE);
					llEditProfile.setVisibility(View.VISIBLE);

					mEditProfileTask = new EditProfileTask();
					mEditProfileTask.execute(mProfileDao);

				} else {
					llNetworkAlert.setVisibility(View.VISIBLE);
					llEditProfile.setVisibility(View.GONE);
				}

			}

		}

	}

	// ############################### Class For Get Profile
	public class GetUserProfileTask extends AsyncTask<String, String, JSONObject> {
		/**
		 * Kept so that onPostExecute can rebuild the date picker with this fragment as its
		 * date-set listener.
		 */
		EditProfileFragment mFragment;
		
		public GetUserProfileTask(EditProfileFragment editProfileFragment) {
			this.mFragment = editProfileFragment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request, so the progress panel is visible for the
			// whole fetch.
			llProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Fetches the profile for the stored user_id. On UnsupportedEncodingException it
			// returns null, which onPostExecute handles as a server that did not respond.
			UserFunctions mFunction = new UserFunctions();
			JSONObject mJson = null;
			try {
				mJson = mFunction.getUserProfile(mPreference.getStringFromPreference("user_id", ""));
				System.out.println("xxxx get user profile task : " + mJson);
			} catch (UnsupportedEncodingException e) {
				System.out.println("do in background  tttttttt exception");
				e.printStackTrace();
			}
			return mJson;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			try {

				if (jsonObject != null) {
					// Expected shape: result.inner_status holds a number as text. On 1,
					// inner_result is the profile object; on 0 or -1, inner_result is the message
					// text. Any other status shows nothing, but the progress panel is still hidden
					// at the end.
					JSONObject jsonResult = jsonObject.getJSONObject("result");
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));

					if (status_code == 1) {

						JSONObject jsonInnerObj = jsonResult.getJSONObject("inner_result");

						// User Id Section
						mPreference.saveStringInPreference("user_id", jsonInnerObj.getString("user_id"));
						mPreference.commitPreference();

						// Name Section
						if (jsonInnerObj.isNull("name")) {
							etName.setText("");
							mPreference.saveStringInPreference("name", "");
							mPreference.commitPreference();
						} else {
							etName.setText(jsonInnerObj.getString("name"));
							mPreference.saveStringInPreference("name", jsonInnerObj.getString("name"));
							mPreference.commitPreference();
						}
						
						 // Lifestyle Section
						if (jsonInnerObj.isNull("lifestyle")) {
							spLifeStyle.setSelection(0);
						} else if (jsonInnerObj.getString("lifestyle").toString().equalsIgnoreCase("sedentary")) {
							spLifeStyle.setSelection(1);
						} else if (jsonInnerObj.getString("lifestyle").toString().equalsIgnoreCase("Moderate")) {
							spLifeStyle.setSelection(2);
						} else if (jsonInnerObj.getString("lifestyle").toString().equalsIgnoreCase("Active")) {
							spLifeStyle.setSelection(3);
						}
						
						 // Email Section
						if (jsonInnerObj.isNull("email")) {
							etEmail.setText("");
						} else if (mPreference.getStringFromPreference("social_type", "").toString().equalsIgnoreCase("")) {
							etEmail.setText(jsonInnerObj.getString("email"));
						} else if (mPreference.getStringFromPreference("social_type", "").toString().equalsIgnoreCase("FB")) {
							etEmail.setText(jsonInnerObj.getString("email").substring(1));
						} else if (mPreference.getStringFromPreference("social_type", "").toString().equalsIgnoreCase("GPLUS")) {
							etEmail.setText(jsonInnerObj.getString("email").substring(1));
						}

						// Picture Section
						if (!jsonInnerObj.isNull("pic_url") && !jsonInnerObj.getString("pic_url").toString().equalsIgnoreCase("")) {
							final String pic_url = jsonInnerObj.getString("pic_url");
							
							UtillImageLoad.LoadNotifyImage asyncTask = new UtillImageLoad.LoadNotifyImage(new AsyncImages() {
								@Override
								public void processFinish(Bitmap bitmap) {
									if (bitmap != null) {
										System.out.println("yyyyyy iamge bitmap : "+ bitmap);
										ivProfilePic.setImageBitmap(bitmap);
										mPreference.saveStringInPreference("pic_url", pic_url);
										mPreference.commitPreference();
									}
								}
							}); asyncTask.execute(pic_url);

						}

						// DOB Section
						if (jsonInnerObj.isNull("dob")) {
							etDOB.setText("");
						} else if (jsonInnerObj.getString("dob").toString().equalsIgnoreCase("0000-00-00")) {
							etDOB.setText("");
						} else {
							// The parts go into the picker as year, month minus 1 and day, because
							// the picker's month is zero-based: the parts 2000, 5, 17 become
							// newInstance(…, 2000, 4, 17).
							int[] intDOB = getSeperationFromDOB(jsonInnerObj.getString("dob"));
							datePickerDialog = DatePickerDialog.newInstance(mFragment, intDOB[0],intDOB[1] - 1, intDOB[2], true);
							etDOB.setText(convertDateFormat(jsonInnerObj.getString("dob")));
						}

						// City Section
						if (jsonInnerObj.isNull("city")) {
							etCity.setText("");
						} else if (jsonInnerObj.getString("city").toString().equalsIgnoreCase("null")) {
							etCity.setText("");
						} else {
							etCity.setText(jsonInnerObj.getString("city"));
						}
						
						 // Height Section
						if (jsonInnerObj.isNull("height_feet")) {
							etHeightFeet.setText("");
							etHeightInch.setText("");
						} else if (jsonInnerObj.getString("height_feet").toString().equalsIgnoreCase("")) {
							etHeightFeet.setText("");
							etHeightInch.setText("");

						} else {
							// Feet Inch Spilt
							String[] arr = String.valueOf(jsonInnerObj.getString("height_feet")).split("\\.");
							int[] intArr = new int[2];
							intArr[0] = Integer.parseInt(arr[0]);
							intArr[1] = Integer.parseInt(arr[1]);
							System.out.println("xxxx Feet : " + intArr[0] + ", Inch : " + intArr[1]);

							etHeightFeet.setText(intArr[0]+ "");
							etHeightInch.setText(intArr[1]+ "");
							mPreference.saveStringInPreference("height","");
							mPreference.commitPreference();
						}
						
						// Weight Section
						if (jsonInnerObj.isNull("weight")) {
							etWeight.setText("");
						} else {
							// Drops trailing zeros after the decimal point: "70.0" becomes "70",
							// "70.50" becomes "70.5", and "70" is left unchanged. When the first
							// branch matches, group 1 is empty, so the whole match is removed.
							etWeight.setText(jsonInnerObj.getString("weight").replaceAll("\\.0*$|(\\.\\d*[1-9])0+$", "$1"));

							mPreference.saveStringInPreference("weight", "");
							mPreference.commitPreference();
						}

						 // Gender Section
						if (jsonInnerObj.isNull("gender")) {
							// A null gender defaults to male. An unrecognised value leaves both
							// buttons as they were.
							rbMale.setChecked(true);
							rbFemale.setChecked(false);
						} else {
							String gender = jsonInnerObj.getString("gender");
							if (gender.toString().equalsIgnoreCase("m")|| gender.toString().equalsIgnoreCase("M")) {
								rbMale.setChecked(true);
								rbFemale.setChecked(false);
							} else if (gender.toString().equalsIgnoreCase("f")|| gender.toString().equalsIgnoreCase("F")) {
								rbFemale.setChecked(true);
								rbMale.setChecked(false);
							}
						}

						String status_msg = jsonInnerObj.getString("message");

					} else if (status_code == -1) {
						String status_msg = jsonResult.getString("inner_result");
						// The is_fetch_fail tag makes the dialog's yes button leave for the
						// product screen.
						showCustomDialog(getActivity(), "", status_msg, "OK",null, "is_fetch_fail", false);
					} else if (status_code == 0) {
						String status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "", status_msg, "OK",null, "is_fetch_fail", false);
					}

				} else {
					System.out.println("tttttttt json null exception");
					// A null response uses the get_fail_response tag, so the dialog's yes button
					// retries the fetch.
					showCustomDialog(getActivity(), "",
							"Server not responding due to slow internet connection \nTry Again",
							"OK", null, "get_fail_response", false);
				}
			} catch (JSONException e) {
				System.out.println("tttttttt exception");
				e.printStackTrace();
				showCustomDialog(getActivity(), "",
						"Server not responding due to slow internet connection \nTry Again",
						"OK", null, "get_fail_response", false);
			}
			// Sits after the try/catch, so the progress panel is hidden after both success and a
			// JSONException.
			llProgress.setVisibility(View.GONE);
		}
	}

	// ############################### Class For Edit Profile

	public class EditProfileTask extends
			AsyncTask<ProfileDetailDao, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(ProfileDetailDao... params) {
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {
				// Sends the stored user_id with the dao's name, password, birth date, height,
				// weight, city, gender and lifestyle. A null result from an encoding error is
				// reported in onPostExecute.
				mJson = mFunc.editProfileDetial(mPreference.getStringFromPreference("user_id", ""),
						params[0].name, params[0].password, params[0].dob,
						params[0].height_feet, params[0].height_inch,
						params[0].weight, params[0].city, params[0].gender,
						params[0].lifestyle);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return mJson;
		}

		@Override
		protected void onPostExecute(JSONObject mJson) {
			super.onPostExecute(mJson);
			System.out.println("tttttttt exception");
			try {
				if (mJson != null) {
					JSONObject jsonResult = mJson.getJSONObject("result");
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
					// On success the returned name replaces the stored one, and the returned
					// weight is shown in the form.
					if (status_code == 1) {
						JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");
						String status_msg = jsonInnerResult.getString("message");

						// Name Section
						if (jsonInnerResult.isNull("name")) {
							mPreference.saveStringInPreference("name", "");
							mPreference.commitPreference();
						} else {
							mPreference.saveStringInPreference("name",jsonInnerResult.getString("name"));
							mPreference.commitPreference();
						}

						// Feet Section
						if (!jsonInnerResult.isNull("height")&& !jsonInnerResult.getString("height").toString().equalsIgnoreCase("")) {
							String[] arr = String.valueOf(jsonInnerResult.getString("height")).split("\\.");
							int[] intArr = new int[2];
							intArr[0] = Integer.parseInt(arr[0]);
							intArr[1] = Integer.parseInt(arr[1]);
							System.out.println("xxxx Feet : " + intArr[0]+ ", Inch : " + intArr[1]);
							mPreference.saveStringInPreference("height", "");
							mPreference.commitPreference();
						}

						if (jsonInnerResult.isNull("weight")) {
							etWeight.setText("");
						} else {
							etWeight.setText(jsonInnerResult.getString("weight"));
							mPreference.saveStringInPreference("weight", "");
							mPreference.commitPreference();
						}

						// The is_success tag makes the dialog's yes button close it and open the
						// product screen.
						showCustomDialog(getActivity(), "", status_msg, "OK",null, "is_success", true);
						llProgress.setVisibility(View.GONE);

					} else {
						String status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "",
								status_msg, "OK", null, "", true);
						llProgress.setVisibility(View.GONE);
					}
				} else {
					System.out.println("tttttttt json null exception");
					showCustomDialog(getActivity(), "",
							"Server not responding due to slow internet connection \nTry Again",
							"OK", null, "edit_fail_response", false);
					llProgress.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				System.out.println("tttttttt exception");
				e.printStackTrace();
				showCustomDialog(
						getActivity(),
						"",
						"Server not responding due to slow internet connection \nTry Again",
						"OK", null, "edit_fail_response", false);
				llProgress.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Uploads the image at the given path for the stored user_id. On success it downloads the new
	 * pic_url, shows it here, passes the bitmap to the drawer listener and stores the URL.
	 */
	public class UploadImageTask extends AsyncTask<String, String, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			llProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObj = null;
			UserFunctions mFun = new UserFunctions();
			System.out.println("yyyyyyyyy pic path : "+ params[0]);
			jsonObj = mFun.uploadImage(params[0],mPreference.getStringFromPreference("user_id", ""));
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			super.onPostExecute(jsonObj);
			// A null response shows no dialog. Parse errors are only printed, and in both cases
			// the progress panel is hidden.
			if (jsonObj != null) {
				try {
					JSONObject jsonResult = jsonObj.getJSONObject("result");
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
					if (status_code == 1) {
						JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");
						final String pic_url = jsonInnerResult.getString("pic_url");
						UtillImageLoad.LoadNotifyImage asyncTask = new UtillImageLoad.LoadNotifyImage(new AsyncImages() {
							@Override
							public void processFinish(Bitmap bitmap) {
								if (bitmap != null) {
									System.out.println("yyyyyy iamge bitmap : "+ bitmap);
									ivProfilePic.setImageBitmap(bitmap);
									// asyncImageLisner is set by the two-argument constructor or
									// taken in onResume, so it is expected to be set by the time
									// an upload finishes.
									asyncImageLisner.processFinish(bitmap);
									mPreference.saveStringInPreference("pic_url", pic_url);
									mPreference.commitPreference();
								}
							}
						});asyncTask.execute(pic_url);
					} else {
						String status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(),"",status_msg, "OK", null, "", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			llProgress.setVisibility(View.GONE);
		}
	}

	// Number checks via parse exceptions
	boolean isInteger(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Unlike isInteger, this accepts decimals and exponent forms, so "1e2" parses as 100.
	 */
	boolean isDoubleCheck(String str) {
		// Double.parseDouble trims surrounding spaces and also accepts "NaN" and "Infinity", so "
		// 70 " passes.
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e2) {
			return false;
		}
	}

	@Override
	public void onButtonNoClick(String from) {
		// Adds nothing beyond what the base class does.
		super.onButtonNoClick(from);
	}

	/**
	 * Chooses the follow-up from the tag the dialog was shown with. Success and fetch failure both
	 * lead to the product screen, an edit failure just closes the dialog, and a get failure
	 * repeats the connectivity check and the fetch.
	 */
	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);
		if (from.equalsIgnoreCase("is_success")) {
			if (customDialog != null) {
				customDialog.dismiss();
			}
			((HomeActivity) getActivity()).open_product(0, "");
		} else if (from.equalsIgnoreCase("is_fetch_fail")) {
			((HomeActivity) getActivity()).open_product(0, "");
		} else if (from.equalsIgnoreCase("edit_fail_response")) {
			if (customDialog != null) {
				customDialog.dismiss();
			}
		} else if (from.equalsIgnoreCase("get_fail_response")) {
			if (mConnectionDetector.isConnectingToInternet()) {
				llEditProfile.setVisibility(View.VISIBLE);
				llNetworkAlert.setVisibility(View.GONE);
				mGetUserProfileTask = new GetUserProfileTask(EditProfileFragment.this);
				mGetUserProfileTask.execute("");
			} else {
				llEditProfile.setVisibility(View.GONE);
				llNetworkAlert.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels the two tasks kept in fields so they stop touching views that are going away.
		// Upload tasks and image loads are not kept in fields, so they are not cancelled here.
		super.onDestroyView();
		if (mEditProfileTask != null) {
			mEditProfileTask.cancel(true);
		}
		if (mGetUserProfileTask != null) {
			mGetUserProfileTask.cancel(true);
		}
	}

}

/*
 * Shows the members of one group, chosen by the "groupid" intent extra, in a list with a search
 * box. At creation the screen checks connectivity. It either starts GetGroupMemberTask or shows a
 * network alert, and the alert's button and layout retry that same check. The task loads members
 * in the background, fills vecMemDao and is_admin, and binds a JoinGroupAdapter. The search box
 * then filters vecMemDao by name into a fresh adapter on each change, and tapping a row opens
 * member tracking only when the server reported the viewer as admin.
 */
package com.example.fablif_app_12oct;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.CustomViews.CustomEditText;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.MemberDao;
import com.example.fablif_app_12oct.Fragments.MemberTrackDayFragment;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMembersActivity extends BaseActivity implements
		OnClickListener {
	private Toolbar mToolbar;
	private ImageButton ibRegBack;
	private TextView tvRegHeader;
	public TextView tvNetworkAlert;
	public TextView tvMemberTit;
	public TextView tvOwnerTit;
	public TextView tvCityTit;
	public TextView tvNoMemberList;
	public ListView lvMemberList;
	public LinearLayout llMember;
	public LinearLayout llNetworkAlert;
	public LinearLayout llProgress;
	private Button btnNetworkalert;
	Drawable clear_left;
	Drawable clear_right;
	private CustomEditText etMemberSearch;
	ConnectionDetector mConnectionDetector;
	JoinGroupAdapter mAdapter;
	/**
	 * Full member list from the last load; the search filter only reads it, and each task run
	 * replaces it with a new Vector.
	 */
	Vector<MemberDao> vecMemDao = new Vector<MemberDao>();
	/**
	 * Each retry overwrites this reference, so back navigation cancels only the most recent run.
	 */
	GetGroupMemberTask mGetGroupMember;
	/**
	 * Stays null when the intent carries no extras, and is then passed to getGroupMembers as is.
	 */
	String GROUP_ID = null;
	/**
	 * Holds 1 when the server marks the viewer as admin of this group; copied into every adapter
	 * so rows can decide what a tap does.
	 */
	int is_admin = 0;
	Preference mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_memberlist);
		initViews();
		// getExtras() returns null for an intent without extras; the resulting exception is caught
		// and GROUP_ID keeps its null.
		try {
			GROUP_ID = getIntent().getExtras().getString("groupid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ibRegBack.setOnClickListener(this);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/avenir_book.ttf");
		tvNetworkAlert.setTypeface(face);
		tvMemberTit.setTypeface(face);
		tvOwnerTit.setTypeface(face);
		tvCityTit.setTypeface(face);
		tvNoMemberList.setTypeface(face);
		btnNetworkalert.setTypeface(face);
		// The load only starts when a connection is reported; otherwise the alert replaces the
		// member layout until a retry tap succeeds.
		if (mConnectionDetector.isConnectingToInternet()) {
			llNetworkAlert.setVisibility(View.GONE);
			llMember.setVisibility(View.VISIBLE);
			mGetGroupMember = new GetGroupMemberTask();
			mGetGroupMember.execute("");
		} else {
			llNetworkAlert.setVisibility(View.VISIBLE);
			llMember.setVisibility(View.GONE);
		}
		btnNetworkalert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {
					llNetworkAlert.setVisibility(View.GONE);
					llMember.setVisibility(View.VISIBLE);
					mGetGroupMember = new GetGroupMemberTask();
					mGetGroupMember.execute("");
				} else {
					llNetworkAlert.setVisibility(View.VISIBLE);
					llMember.setVisibility(View.GONE);
				}

			}
		});
		llNetworkAlert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {
					llNetworkAlert.setVisibility(View.GONE);
					llMember.setVisibility(View.VISIBLE);
					mGetGroupMember = new GetGroupMemberTask();
					mGetGroupMember.execute("");
				} else {
					llNetworkAlert.setVisibility(View.VISIBLE);
					llMember.setVisibility(View.GONE);
				}

			}
		});
		etMemberSearch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap on the clear icon at the right edge empties the search
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The clear icon's hit zone is the rightmost intrinsic-width pixels. For
					// example, a 600 px field with a 48 px icon clears on release past x = 552.
					// The event is rewritten as a cancel so the field's own handling, which still
					// runs because false is returned, does not see a normal tap.
					if (event.getX() > etMemberSearch.getWidth()
							- clear_right.getIntrinsicWidth()) {
						etMemberSearch.setText("");
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
				return false;
			}
		});
		etMemberSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Case-insensitive substring match: "an" keeps both "Anna" and "Ryan". An empty
				// query matches every name, which brings back the full list.
				Vector<MemberDao> vecUsers = new Vector<MemberDao>();
				for (int i = 0; i < vecMemDao.size(); i++) {
					String name = vecMemDao.get(i).user_name.toLowerCase();
					String search = s.toString().toLowerCase();
					if (name.contains(search)) {
						vecUsers.add(vecMemDao.get(i));
					}
				}
				// vecUsers is never null here, so only its size picks between the filtered list
				// and the empty-state text.
				if (vecUsers != null && vecUsers.size() > 0) {
					lvMemberList.setVisibility(View.VISIBLE);
					tvNoMemberList.setVisibility(View.GONE);
					lvMemberList.setAdapter(new JoinGroupAdapter(vecUsers,
							is_admin));
				} else {
					lvMemberList.setVisibility(View.GONE);
					tvNoMemberList.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Must run after setContentView, since every lookup reads the inflated layout. It also creates
	 * the connection detector and preference store used by the task and rows.
	 */
	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		ibRegBack = (ImageButton) mToolbar.findViewById(R.id.ibRegBack);
		tvRegHeader = (TextView) mToolbar.findViewById(R.id.tvRegHeader);
		tvRegHeader.setText("GROUP MEMBERS");
		mConnectionDetector = new ConnectionDetector(getApplicationContext());
		btnNetworkalert = (Button) findViewById(R.id.btnNetworkAlert);
		tvNetworkAlert = (TextView) findViewById(R.id.tvNetworkAlert);
		tvOwnerTit = (TextView) findViewById(R.id.tvOwnerTit);
		tvMemberTit = (TextView) findViewById(R.id.tvGroupNameTit);
		tvCityTit = (TextView) findViewById(R.id.tvCityTit);
		tvNoMemberList = (TextView) findViewById(R.id.tvNoGroupList);
		lvMemberList = (ListView) findViewById(R.id.lvGroupList);
		etMemberSearch = (CustomEditText) findViewById(R.id.etGroupSearch);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/avenir_book.ttf");
		etMemberSearch.setTypeface(face);
		clear_right = getResources().getDrawable(R.mipmap.ic_nav_cancel);
		clear_left = getResources().getDrawable(R.mipmap.ic_action_search);
		// The clear icon is sized to its intrinsic dimensions, the same width the touch handler
		// uses for its hit zone.
		clear_right.setBounds(0, 0, clear_right.getIntrinsicWidth(),
				clear_right.getIntrinsicHeight());
		clear_left.setBounds(clear_left.getIntrinsicWidth(),
				clear_left.getIntrinsicHeight(), 0, 0);
		llNetworkAlert = (LinearLayout) findViewById(R.id.llNetworkAlert);
		llMember = (LinearLayout) findViewById(R.id.llJoinGroup);
		llProgress = (LinearLayout) findViewById(R.id.llProgress);
		mPreference = new Preference(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		// Cancelling first makes AsyncTask deliver onCancelled instead of onPostExecute, so a
		// pending result is not bound to a finishing screen.
		if (v.getId() == R.id.ibRegBack) {
			if (mGetGroupMember != null) {
				mGetGroupMember.cancel(true);
			}
			finish();
		}
	}

	/** Loads the members of the group from the server. */
	public class GetGroupMemberTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Runs off the main thread; the viewer is read from the "user_id" preference,
			// defaulting to an empty string.
			UserFunctions mFunc = new UserFunctions();
			return mFunc.getGroupMembers(
					mPreference.getStringFromPreference("user_id", ""),
					GROUP_ID);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			// Reset before parsing, so a failed or error response leaves the search filter working
			// over an empty list.
			vecMemDao = new Vector<MemberDao>();
			try {
				if (jsonObject != null) {
					JSONObject jsonResult = jsonObject.getJSONObject("result");
					// Expected shape: result.inner_status is "1" on success, with inner_result
					// holding a members array and is_admin. Any other status carries a message
					// string in inner_result. A non-numeric status throws and lands in the catch
					// below.
					int status_code = Integer.parseInt(jsonResult
							.getString("inner_status"));
					if (status_code == 1) {
						JSONObject mInnerJsonObj = jsonResult
								.getJSONObject("inner_result");
						JSONArray jsonArr = mInnerJsonObj
								.getJSONArray("members");
						is_admin = Integer.parseInt(mInnerJsonObj
								.getString("is_admin"));
						// An empty members array hides the list and shows the empty-state text.
						if (jsonArr != null && jsonArr.length() > 0) {
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject mJson = jsonArr.getJSONObject(i);
								MemberDao mem = new MemberDao();
								// Only user_id and user_name are read per member; a member missing
								// either key throws and aborts the whole parse.
								mem.user_id = mJson.getString("user_id");
								mem.user_name = mJson.getString("user_name");
								vecMemDao.add(mem);
							}
							if (vecMemDao != null && vecMemDao.size() > 0) {
								mAdapter = new JoinGroupAdapter(vecMemDao,
										is_admin);
								lvMemberList.setAdapter(mAdapter);
								lvMemberList.setVisibility(View.VISIBLE);
								tvNoMemberList.setVisibility(View.GONE);
							} else {
								lvMemberList.setVisibility(View.GONE);
								tvNoMemberList.setVisibility(View.VISIBLE);
							}
						} else {
							lvMemberList.setVisibility(View.GONE);
							tvNoMemberList.setVisibility(View.VISIBLE);
						}
					} else {
						// On a server-side failure the message text from inner_result is shown in
						// a dialog and the list is hidden.
						String status_msg = jsonResult
								.getString("inner_result");
						lvMemberList.setVisibility(View.GONE);
						tvNoMemberList.setVisibility(View.VISIBLE);
						showCustomDialog(getApplicationContext(), "",
								status_msg, "OK", null, "", true);
					}
				} else {
					// A null response means the request produced nothing; list visibility is left
					// as it was and the dialog is tagged "group_task_fail".
					showCustomDialog(
							getApplicationContext(),
							"",
							"Server not responding due to slow internet connection \nTry Again",
							"OK", null, "group_task_fail", false);
				}
			} catch (Exception e) {
				// Any parse or missing-key error reaches here and shows the same retry dialog as a
				// null response.
				e.printStackTrace();
				showCustomDialog(
						getApplicationContext(),
						"",
						"Server not responding due to slow internet connection \nTry Again",
						"OK", null, "group_task_fail", false);
			}
			// Runs after every branch, including the catch, so the progress layout never stays
			// visible after a completed load.
			llProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds one row per member from the vector it was given. Item ids are simply positions, so an
	 * id from a filtered adapter points into the filtered list, not the full one.
	 */
	public class JoinGroupAdapter extends BaseAdapter {
		Vector<MemberDao> vecMemberDao;
		/**
		 * Snapshot of the activity's is_admin taken at construction; it hides the outer field
		 * inside this adapter.
		 */
		int is_admin = 0;

		@Override
		public int getCount() {
			return vecMemberDao.size();
		}

		public JoinGroupAdapter(Vector<MemberDao> vecMemberDao, int is_admin) {
			this.vecMemberDao = vecMemberDao;
			this.is_admin = is_admin;
		}

		@Override
		public MemberDao getItem(int position) {
			return vecMemberDao.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MemberDao mMemDao = vecMemberDao.get(position);
			View v = convertView;
			// Recycled rows are reused, and each bind sets a new click listener, replacing the one
			// tied to the row's previous member.
			if (convertView == null) {
				v = getLayoutInflater().inflate(R.layout.member_list_items,
						null);
			}
			TextView tvGroupName = (TextView) v.findViewById(R.id.tvGroupName);
			TextView tvOwner = (TextView) v.findViewById(R.id.tvOwner);
			TextView tvCity = (TextView) v.findViewById(R.id.tvCity);
			ImageButton button = (ImageButton) v
					.findViewById(R.id.ibGroupMember);
			tvGroupName.setText(mMemDao.user_name);
			Typeface face = Typeface.createFromAsset(getAssets(),
					"fonts/avenir_book.ttf");
			tvGroupName.setTypeface(face);
			tvOwner.setTypeface(face);
			tvCity.setTypeface(face);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For admins, the tapped member's id is saved and committed as "member_id"
					// before MemberTrackDayFragment is started as an activity. Others get a
					// refusal dialog.
					if (is_admin == 1) {
						mPreference.saveStringInPreference("member_id",
								mMemDao.user_id);
						mPreference.commitPreference();
						startActivity(new Intent(GroupMembersActivity.this,
								MemberTrackDayFragment.class));
					} else {
						showCustomDialog(getApplicationContext(), "",
								"You can not access member details.", "OK",
								null, "");
					}
				}
			});
			return v;
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity first; the running load is then cancelled so
		// its result is not delivered.
		super.onBackPressed();
		if (mGetGroupMember != null) {
			mGetGroupMember.cancel(true);
		}
	}
}

/*
 * Shows a results screen whose texts come from three stored preference values, "name", "message"
 * and "recommendation", each written into both a compact layout and an expanded scrolling layout.
 * onCreateView inflates the layout and lets initViews bind and fill every text view. It then wires
 * two tap targets that hide the compact layout and reveal the expanded one. onResume closes the
 * left drawer of the hosting drawer layout, which comes from the constructor or is looked up in
 * the activity.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.example.fablif_app_12oct.Common.Preference;
import com.vlink.fablif.R;

public class FBDTResultFragment extends BaseFragment {
	FullDrawerLayout mDrawerLayout;
	private LinearLayout llMsg, llRecomm, llExpandMsg, llExpandRecomm,
			llNormal;
	private ScrollView scrollExpand;
	private TextView tvHeadTitle, tvStrengthArea, tvMessage, tvRecomm,
			tvRecommendation, tvMsgReadMore, tvRecommReadMore,
			tvHeadExpandTitle, tvExpandStrengthArea, tvExpandMessage,
			tvExpandRecomm, tvExpandRecommendation, tvExpandMsgReadMore,
			tvExpandRecommReadMore;

	Preference mPreference;

	public FBDTResultFragment() {

	}

	/**
	 * Lets the caller pass the drawer in directly; when the system recreates the fragment through
	 * the no-argument constructor, mDrawerLayout stays null until onResume looks it up by id.
	 */
	@SuppressLint("ValidFragment")
	public FBDTResultFragment(FullDrawerLayout mLayout) {
		this.mDrawerLayout = mLayout;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_fbdt_result,
				container, false);
		initViews(rootView);

		// Both tap targets do the same one-way swap from the compact block to the expanded scroll
		// view; nothing in this fragment makes llNormal visible again.
		llMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llNormal.setVisibility(View.GONE);
				scrollExpand.setVisibility(View.VISIBLE);
			}
		});

		llRecomm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llNormal.setVisibility(View.GONE);
				scrollExpand.setVisibility(View.VISIBLE);
			}
		});

		return rootView;
	}

	/**
	 * Has to run before the listeners in onCreateView are attached, since those dereference llMsg,
	 * llRecomm, llNormal and scrollExpand assigned here.
	 */
	private void initViews(View rootView) {
		mPreference = new Preference(getActivity());
		llMsg = (LinearLayout) rootView.findViewById(R.id.llMsg);
		llRecomm = (LinearLayout) rootView.findViewById(R.id.llRecomm);
		llExpandMsg = (LinearLayout) rootView.findViewById(R.id.llMsg);
		llExpandRecomm = (LinearLayout) rootView.findViewById(R.id.llRecomm);
		llNormal = (LinearLayout) rootView.findViewById(R.id.llNormal);
		scrollExpand = (ScrollView) rootView.findViewById(R.id.scrollExpand);

		tvHeadTitle = (TextView) rootView.findViewById(R.id.tvHeadTitle);
		tvStrengthArea = (TextView) rootView.findViewById(R.id.tvStrenghArea);
		tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
		tvRecomm = (TextView) rootView.findViewById(R.id.tvRecomm);
		tvRecommendation = (TextView) rootView
				.findViewById(R.id.tvRecommendation);
		tvMsgReadMore = (TextView) rootView.findViewById(R.id.tvMsgReadmore);
		tvRecommReadMore = (TextView) rootView
				.findViewById(R.id.tvRecommReadMore);

		tvHeadExpandTitle = (TextView) rootView
				.findViewById(R.id.tvHeadExpndTitle);
		tvExpandStrengthArea = (TextView) rootView
				.findViewById(R.id.tvExpndStrenghArea);
		tvExpandMessage = (TextView) rootView.findViewById(R.id.tvExpndMessage);
		tvExpandRecomm = (TextView) rootView.findViewById(R.id.tvExpndRecomm);
		tvExpandRecommendation = (TextView) rootView
				.findViewById(R.id.tvExpndRecommendation);
		tvExpandMsgReadMore = (TextView) rootView
				.findViewById(R.id.tvExpndMsgReadmore);
		tvExpandRecommReadMore = (TextView) rootView
				.findViewById(R.id.tvExpndRecommReadMore);


		// One typeface loaded from the app's assets is shared by all fourteen text views;
		// createFromAsset throws a RuntimeException if the font file is not under assets.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/avenir_book.ttf");
		tvHeadTitle.setTypeface(tf);
		tvStrengthArea.setTypeface(tf);
		tvMessage.setTypeface(tf);
		tvRecomm.setTypeface(tf);
		tvRecommendation.setTypeface(tf);
		tvMsgReadMore.setTypeface(tf);
		tvRecommReadMore.setTypeface(tf);

		tvHeadExpandTitle.setTypeface(tf);
		tvExpandStrengthArea.setTypeface(tf);
		tvExpandMessage.setTypeface(tf);
		tvExpandRecomm.setTypeface(tf);
		tvExpandRecommendation.setTypeface(tf);
		tvExpandMsgReadMore.setTypeface(tf);
		tvExpandRecommReadMore.setTypeface(tf);
		
		// An empty stored name, including the "" default when the key is absent, blanks both
		// titles; otherwise both become "You Rock! " plus the name, so a stored name Kai gives
		// "You Rock! Kai".
		if (mPreference.getStringFromPreference("name", "").toString()
				.equalsIgnoreCase("")) {
			tvHeadTitle.setText("");
			tvHeadExpandTitle.setText("");
		} else {
			tvHeadTitle.setText("You Rock! "
					+ mPreference.getStringFromPreference("name", ""));
			tvHeadExpandTitle.setText("You Rock! "
					+ mPreference.getStringFromPreference("name", ""));
		}

		// For the message, an empty or missing stored value puts a fixed placeholder in both
		// views; otherwise the stored text is copied into both.
		if (mPreference.getStringFromPreference("message", "").toString()
				.equalsIgnoreCase("")) {
			tvExpandMessage.setText("No MessageFragment");
			tvMessage.setText("No MessageFragment");
		} else {
			tvMessage.setText(mPreference.getStringFromPreference("message", ""));
			tvExpandMessage.setText(mPreference.getStringFromPreference(
					"message", ""));
		}

		// The recommendation follows the same empty-or-copy rule, with its own placeholder text.
		if (mPreference.getStringFromPreference("recommendation", "")
				.toString().equalsIgnoreCase("")) {
			tvExpandRecommendation.setText("No Recommendation");
			tvRecommendation.setText("No Recommendation");
		} else {
			tvRecommendation.setText(mPreference.getStringFromPreference(
					"recommendation", ""));
			tvExpandRecommendation.setText(mPreference.getStringFromPreference(
					"recommendation", ""));
		}

	}

	/**
	 * Looks the drawer up by id only when none was passed in. The close is posted with zero delay,
	 * so it runs on a later pass of the main thread's message queue, after this resume callback
	 * has returned.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mDrawerLayout == null) {
			mDrawerLayout = (FullDrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		}
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mDrawerLayout.closeDrawer(Gravity.LEFT);				
			}
		}, 0);
	}
}

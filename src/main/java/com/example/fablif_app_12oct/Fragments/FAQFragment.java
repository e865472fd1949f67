/*
 * Shows FAQ questions fetched from a web service in an expandable list, with one answer group per
 * question. onCreateView clears the stored FAQ answers and, when online, starts GetFAQTask. The
 * task fetches JSON off the main thread; onPostExecute turns every listQA entry into a
 * QuestionDao, stores a matching answer through FabLifBL, then reads those rows back into a
 * question-to-answers map that feeds the adapter. While offline, a network panel replaces the
 * list, and tapping the panel or its button retries. A null or unparsable reply shows a dialog
 * tagged faq_fail whose yes button also retries.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.AnswerDao;
import com.example.fablif_app_12oct.Dao.QuestionDao;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.evnerio.fablif_app_12oct.Adapter.ExpandableListAdapter;
import com.vlink.fablif.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQFragment extends BaseFragment {

    private int previousGroup = -1;
    
    Preference mPreference;

	private LinearLayout llNetwork;
	private LinearLayout llProgress;
	private LinearLayout llFaq;

	private TextView tvNetwork;
	private TextView btnNetwork;

	ConnectionDetector mConnDetector;

	ExpandableListView expListView;
	ExpandableListAdapter expListAdapter;

	Vector<QuestionDao> vecQustionDao;
	Vector<AnswerDao> vecAnsweerDao;

	/**
	 * Keyed by QuestionDao object identity, because QuestionDao defines no equals, so two
	 * questions with the same qus_id stay separate entries.
	 */
	Map<QuestionDao, Vector<AnswerDao>> faqCollection;
	/**
	 * Kept so that onDestroyView can cancel the load that was started most recently.
	 */
	GetFAQTask mGetFaqTask;
    FullDrawerLayout mDrawerLayout;



	/**
	 * onResume needs mDrawerLayout, which the other constructor sets; when this one leaves it
	 * unset, onResume takes it from the host activity.
	 */
	public FAQFragment()
	{
	}

    /**
     * The platform recreates fragments through the no-argument constructor, so after recreation
     * this drawer reference is lost and onResume looks it up again.
     */
    @SuppressLint("ValidFragment")
	public FAQFragment(FullDrawerLayout mDrawerLayout)
    {
        this.mDrawerLayout = mDrawerLayout;
    }

	@Override
	public void onResume() {
		super.onResume();
		// Covers the no-argument constructor and platform recreation; the host activity's layout
		// must contain drawer_layout.
		if (mDrawerLayout == null) {
			mDrawerLayout = (FullDrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		}
        // Close the drawer on the next pass of the message queue
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }, 0);
	}

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,final ViewGroup container,Bundle savedInstanceState)
	{ 
		// The inflater does not attach the view itself; the fragment manager adds the returned
		// root to the container.
		View rootView = inflater.inflate(R.layout.fragment_faq, container,false);

		// Must run first, because it creates mConnDetector and finds the panels that the checks
		// below use.
		initViews(rootView);

		/** Removing all data from answer table*/
		new FabLifBL().deleteFaqAnswer();

		/**get Data from web service*/
		if (mConnDetector.isConnectingToInternet()) {

			llFaq.setVisibility(View.VISIBLE);
			llNetwork.setVisibility(View.GONE);

			/**Start call for service */
			mGetFaqTask = new GetFAQTask();
			// The String argument is ignored by doInBackground, and an AsyncTask instance can run
			// only once, so every retry builds a new task.
			mGetFaqTask.execute("");

		} else {
			llFaq.setVisibility(View.GONE);
			llNetwork.setVisibility(View.VISIBLE);
		}

		// The button and the whole panel run the same check-and-load as above, so a tap while
		// still offline just leaves the panel showing.
		btnNetwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mConnDetector.isConnectingToInternet()) {

					llFaq.setVisibility(View.VISIBLE);
					llNetwork.setVisibility(View.GONE);

					mGetFaqTask = new GetFAQTask();
					mGetFaqTask.execute("");

				} else {
					llFaq.setVisibility(View.GONE);
					llNetwork.setVisibility(View.VISIBLE);
				}
			}
		});

		llNetwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mConnDetector.isConnectingToInternet()) {

					llFaq.setVisibility(View.VISIBLE);
					llNetwork.setVisibility(View.GONE);
					
					mGetFaqTask = new GetFAQTask();
					mGetFaqTask.execute("");

				} else {
					llFaq.setVisibility(View.GONE);
					llNetwork.setVisibility(View.VISIBLE);
				}

			}
		});

		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {            
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false leaves expanding and collapsing to the list's default handling.
				return false;
			}
		});
		// Keep only one group expanded at a time
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// With 5 groups, expanding group 2 collapses groups 0, 1, 3 and 4; collapsing a
				// group that is already closed does nothing.
				int len = expListAdapter.getGroupCount();
				for (int i = 0; i < len; i++) {
					if(i != groupPosition)
					{
						expListView.collapseGroup(i);
					}
				}
			}
		});		

		return rootView;
	}


	/**
	 * This method is used for initialization
	 * @param rootView
	 */
	private void initViews(View rootView)
	{
		mPreference = new Preference(getActivity());

		expListView = (ExpandableListView) rootView.findViewById(R.id.lvFaq);
		
		llNetwork = (LinearLayout) rootView.findViewById(R.id.llNetworkAlert);
		llProgress = (LinearLayout) rootView.findViewById(R.id.llProgress);
		llFaq = (LinearLayout) rootView.findViewById(R.id.llFaq);

		tvNetwork = (TextView) rootView.findViewById(R.id.tvNetworkAlert);
		btnNetwork = (Button) rootView.findViewById(R.id.btnNetworkAlert);

		/** Set Font for view */
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");
		tvNetwork.setTypeface(face);
		btnNetwork.setTypeface(face);

		/**check internet connectivity */
		mConnDetector = new ConnectionDetector(getActivity());

		if (mConnDetector.isConnectingToInternet()) {

			llFaq.setVisibility(View.VISIBLE);
			llNetwork.setVisibility(View.GONE);

		} else {
			llFaq.setVisibility(View.GONE);
			llNetwork.setVisibility(View.VISIBLE);
		}

	}


	/**
	 * Create Hash Map  for answer of adapter for saving 
	 */
	private void createCollectionForAnswer()
	{
		// LinkedHashMap keeps insertion order, so entries follow vecQustionDao, which is the same
		// group order the adapter receives.
		faqCollection = new LinkedHashMap<QuestionDao, Vector<AnswerDao>>();
		vecAnsweerDao = new Vector<AnswerDao>();

		// Requires vecQustionDao to be built; it is called only from onPostExecute after that list
		// has been filled.
		for (QuestionDao question : vecQustionDao)
		{
			System.out.println("ccccccccc answer");
			// Reads answers back from the table that onPostExecute just filled, with one query per
			// question, so 5 questions make 5 queries.
			vecAnsweerDao = new FabLifBL().getAnswerByQusId(question.qus_id);
			faqCollection.put(question, vecAnsweerDao);
		}
	}

	/** On press yes button of custom dialog */
	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);

		// Only the faq_fail tag retries; the dialog for a non-success status passes an empty tag,
		// so its button does nothing here beyond the base handling.
		if (from.equalsIgnoreCase("faq_fail")) {

			if (mConnDetector.isConnectingToInternet()) {

				llFaq.setVisibility(View.VISIBLE);
				llNetwork.setVisibility(View.GONE);
				
				/**Start call for service */
				mGetFaqTask = new GetFAQTask();
				mGetFaqTask.execute("");

			} else {
				llFaq.setVisibility(View.GONE);
				llNetwork.setVisibility(View.VISIBLE);
			}

		} 
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mGetFaqTask != null)
		{
			// With true the worker thread may be interrupted, and a cancelled AsyncTask skips
			// onPostExecute, so the views of the destroyed layout are not touched.
			mGetFaqTask.cancel(true);
		}
	}


	//===========================================================================================
	//                                   *** AsyncTask class   ***
	//===========================================================================================
	public class GetFAQTask extends AsyncTask<String, String,  JSONObject> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request; the progress panel is hidden again at
			// the end of onPostExecute.
			llProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();

		}

		@Override
		protected  JSONObject doInBackground(String...params) {

			JSONObject mJson = null;

			try {

				UserFunctions mFunc = new UserFunctions();
				// Runs on a worker thread; any exception is printed and becomes a null result,
				// which onPostExecute treats as a failed request.
				mJson = mFunc.getFaqData();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return mJson;
			
		} // End of doInBackground


		@Override
		protected void onPostExecute( JSONObject mJson) {
			super.onPostExecute(mJson);
			
			try
			{
				if (mJson != null) {

					JSONObject jsonResult = mJson.getJSONObject("result");

					// inner_status arrives as text; a non-numeric value makes parseInt throw
					// NumberFormatException, which the catch below turns into the retry dialog.
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));

					// A status of 1 means data follows; any other value shows inner_result as a
					// message instead.
					if (status_code == 1)
					{
						vecQustionDao = new Vector<QuestionDao>();
						// Answers of an earlier load that failed part way are cleared before this
						// one inserts its own.
						new FabLifBL().deleteFaqAnswer();
						JSONArray jsonInnerArr = jsonResult.getJSONArray("inner_result");

						// inner_result is an array of sections, each holding a listQA array, and
						// the sections are flattened; for example, sections with 3 and 2 entries
						// yield 5 questions.
						if (jsonInnerArr != null && jsonInnerArr.length() > 0) {

							for (int i = 0; i < jsonInnerArr.length(); i++) {
								JSONObject jsonArrObj = jsonInnerArr.getJSONObject(i);

								jsonArrObj.getString("idQP1");
								jsonArrObj.getString("QPart1");

								JSONArray jsonQuesArr = jsonArrObj.getJSONArray("listQA");

								if (jsonQuesArr != null && jsonQuesArr.length() > 0) {
									for (int j = 0; j < jsonQuesArr.length(); j++) {
										JSONObject jsonQuesObj = jsonQuesArr.getJSONObject(j);

										String idQApart2 = jsonQuesObj.getString("idQApart2");
										String questionpart2 = jsonQuesObj.getString("questionpart2");
										String answer = jsonQuesObj.getString("answer");

										QuestionDao mQuestionDao = new QuestionDao();

										mQuestionDao.qus_id = idQApart2;
										mQuestionDao.question = questionpart2;
										mQuestionDao.ques_Answer = answer;

										AnswerDao mAnswerDao = new AnswerDao();
										mAnswerDao.qus_id =  mQuestionDao.qus_id;
										// The answer id reuses the question id, giving each
										// question exactly one answer row, which getAnswerByQusId
										// later finds by that id.
										mAnswerDao.ans_id =  mQuestionDao.qus_id;
										mAnswerDao.answer =  mQuestionDao.ques_Answer;


										new FabLifBL().insertFaqAnswer(mAnswerDao);

										vecQustionDao.add(mQuestionDao);
									}
								}
							}
						}

						// When no entries arrive, no adapter is set, so the list keeps whatever it
						// showed before.
						if (vecQustionDao != null && vecQustionDao.size() > 0) {
							createCollectionForAnswer();

							expListAdapter = new ExpandableListAdapter(getActivity(), 
									vecQustionDao, faqCollection);
							expListView.setAdapter(expListAdapter);
						}
					} else {

						// The empty dialog tag means onButtonYesClick will not retry for this
						// case.
						String status_msg = jsonResult.getString("inner_result");
						showCustomDialog(getActivity(), "",status_msg, "OK", null,"", false);
					}

				} else {
					
					// A null reply means doInBackground threw; the faq_fail tag lets the dialog's
					// yes button start a new load.
					showCustomDialog(getActivity(), "","Server not responding due to slow internet connection \nTry Again", "OK",null, "faq_fail", false);
				}
				
		} catch (Exception e) {
			e.printStackTrace();
			
			showCustomDialog(getActivity(), "","Server not responding due to slow internet connection \nTry Again","OK", null,"faq_fail", false);
		}
		
		// Placed after the try and catch, so the progress panel is hidden on success and after
		// every handled failure.
		llProgress.setVisibility(View.GONE);
	}
	
}
}

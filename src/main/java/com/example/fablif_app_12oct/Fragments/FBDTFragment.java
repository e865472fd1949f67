/*
 * Runs a six-page yes/no questionnaire and submits the answers to a server; the questions and
 * answers are stored in a table reached through FabLifBL. Each view creation resets that table.
 * Every arrow or answer click reloads all questions and rebuilds the three rows of the current
 * page, so the table holds every answer and PAGE_NUMBER holds the page. Submit appears only on
 * page six and runs FBDTSubmitTask after a connection check and a completeness check. The task
 * sends eighteen answers with the saved email and name and, on success, saves the server's message
 * and recommendation and opens another screen, while a network alert panel replaces the form when
 * no connection is found.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.FBDTDao;
import com.example.fablif_app_12oct.HomeActivity;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import java.util.Vector;

import org.json.JSONObject;

/******************************************************
 * FBDT screen functionality
 ******************************************************/

@SuppressLint("ValidFragment")
public class FBDTFragment extends BaseFragment {

    /**
     * Drawer of the host activity, closed on every resume; onResume looks it up if no constructor
     * supplied it.
     */
    FullDrawerLayout mDrawerLayout;
    /**
     * Kept so onDestroyView can cancel a submission that is still running.
     */
    FBDTSubmitTask mFBDTSubmitTask;
    /**
     * Supplies email_id and name for the submission and stores the message and recommendation
     * returned by the server.
     */
    Preference mPreference;
    ConnectionDetector mConnectionDetector;
    private ImageButton ibLeft,ibRight;
    private LinearLayout llQuestionView,llProgress,llNetworkAlert,llFBDT;
    private Button btnFBDTSubmit,btnNetworkalert;
    private TextView tvNetworkAlert;
    private ProgressBar fbdtProgress;

    /**
     * Holds the drawable that initViews gives to the progress bar.
     */
    Drawable draw =null;

    // Initialize PAGE_NUMBER
    int PAGE_NUMBER=1;

    /**
     * The system re-creates fragments through this no-argument constructor, in which case
     * mDrawerLayout stays unset until onResume takes it from the host activity.
     */
    public FBDTFragment(){

    }

    /**
     * Used when the caller already holds the drawer, so onResume does not have to look it up.
     */
    public FBDTFragment(FullDrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fbdt,container, false);

        // initViews must run first: it finds the views that setUpIndicator and setUpQuestionSeries
        // use, and it resets the answer table before the first read below.
        initViews(rootView);
        setUpIndicator(PAGE_NUMBER);

        Vector<FBDTDao> mVecFBDTDao = new Vector<>();
        // Reads all questions from the table again; the empty Vector made on the line above is
        // replaced at once by the returned one.
        mVecFBDTDao = new FabLifBL().getFBDTQuestion();
        setUpQuestionSeries(mVecFBDTDao,PAGE_NUMBER);

        //When click button left
        ibLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays at 1 on the first page, so the left arrow never moves below page 1.
                if (PAGE_NUMBER==1){
                    PAGE_NUMBER=1;
                }else {
                    PAGE_NUMBER--;
                }
                setUpIndicator(PAGE_NUMBER);
                Vector<FBDTDao> mVecFBDTDao = new Vector<>();
                mVecFBDTDao = new FabLifBL().getFBDTQuestion();
                setUpQuestionSeries(mVecFBDTDao,PAGE_NUMBER);
            }
        });

        //When click button right
        ibRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays at 6 on the last page; with three questions a page, pages 1 to 6 cover
                // indices 0 to 17.
                if (PAGE_NUMBER==6){
                    PAGE_NUMBER=6;
                }else {
                    PAGE_NUMBER++;
                }
                setUpIndicator(PAGE_NUMBER);
                Vector<FBDTDao> mVecFBDTDao = new Vector<>();
                mVecFBDTDao = new FabLifBL().getFBDTQuestion();
                setUpQuestionSeries(mVecFBDTDao,PAGE_NUMBER);
            }
        });

        // When click submit
        btnFBDTSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the connection before anything else; without one the form is swapped for
                // the network alert and nothing is sent.
                if (mConnectionDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llFBDT.setVisibility(View.VISIBLE);
                    // checkFBDTQuestion decides whether the answers are complete; only then is a
                    // fresh copy of all questions handed to the task, otherwise a dialog reports
                    // that every question is required.
                    if (new FabLifBL().checkFBDTQuestion()) {
                        Vector<FBDTDao> mVecFBDTDao = new Vector<>();
                        mVecFBDTDao = new FabLifBL().getFBDTQuestion();
                        mFBDTSubmitTask = new FBDTSubmitTask();
                        mFBDTSubmitTask.execute(mVecFBDTDao);
                    } else {
                        showCustomDialog(getActivity(), "", "All questions are mandatory.", "OK", null, "", true);
                    }

                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llFBDT.setVisibility(View.GONE);
                }

            }
        });

        // When click btnNetworkalert
        btnNetworkalert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the alert button: the form comes back only once a connection is
                // found, otherwise the alert stays.
                if (mConnectionDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llFBDT.setVisibility(View.VISIBLE);

                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llFBDT.setVisibility(View.GONE);
                }
            }
        });

        // When click llNetworkAlert
        llNetworkAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same retry as the alert button, so a tap anywhere on the alert panel also checks
                // the connection again.
                if (mConnectionDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llFBDT.setVisibility(View.VISIBLE);

                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llFBDT.setVisibility(View.GONE);
                }
            }
        });


        return rootView;

    }

    //Show Question value
    private void setUpQuestionSeries(Vector<FBDTDao> mVecFBDTDao,int page_number) {

        // Page n shows indices 3(n-1) to 3(n-1)+2 and sets progress to 17 times n, for example
        // page 4 gives indices 9 to 11 and progress 68. A page outside 1 to 6 keeps these
        // defaults, shows only index 1 and leaves the progress unchanged.
        int startLoop=1,endLoop=1;
        if (page_number == 1) {
            fbdtProgress.setProgress(17);
            startLoop = 0;
            endLoop = 2;
        } else if (page_number == 2) {
            fbdtProgress.setProgress(34);
            startLoop = 3;
            endLoop = 5;
        } else if (page_number == 3) {
            fbdtProgress.setProgress(51);
            startLoop = 6;
            endLoop = 8;
        } else if (page_number == 4) {
            fbdtProgress.setProgress(68);
            startLoop = 9;
            endLoop = 11;
        } else if (page_number == 5) {
            fbdtProgress.setProgress(85);
            startLoop = 12;
            endLoop = 14;
        } else if (page_number == 6) {
            fbdtProgress.setProgress(102);
            startLoop = 15;
            endLoop = 17;
        }

        // The vector must hold at least endLoop+1 entries, which is 18 for page 6, or get throws
        // ArrayIndexOutOfBoundsException.
        if (mVecFBDTDao != null && mVecFBDTDao.size() > 0){
            Vector<FBDTDao> mVecFBDTLoop = new Vector<>();
            for (int i = startLoop; i <=endLoop ; i++) {
                FBDTDao mFBDTDao = new FBDTDao();
                mFBDTDao = mVecFBDTDao.get(i);
                mVecFBDTLoop.add(mFBDTDao);
            }

            if (mVecFBDTLoop != null && mVecFBDTLoop.size() > 0) {
                llQuestionView.setVisibility(View.VISIBLE);
                // Clearing first makes each call replace the rows of the page instead of adding
                // them below the old ones.
                llQuestionView.removeAllViews();

                View tempView[] = new View[mVecFBDTLoop.size()];
                TextView tvQuestion1[] = new TextView[mVecFBDTLoop.size()];
                TextView tvFBDTCount1[] = new TextView[mVecFBDTLoop.size()];
                Button btnFBDTYes1[] = new Button[mVecFBDTLoop.size()];
                Button btnFBDTNo1[] = new Button[mVecFBDTLoop.size()];

                for (int i = 0; i < mVecFBDTLoop.size(); i++) {

                    // One row is inflated per question on the page, each with its own text, number
                    // and pair of buttons.
                    tempView[i] = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_fbdt_list_item, null);
                    tvQuestion1[i] = tempView[i].findViewById(R.id.tvQuestion1);
                    tvFBDTCount1[i] = tempView[i].findViewById(R.id.tvFBDTCount1);
                    btnFBDTYes1[i] = tempView[i].findViewById(R.id.btnFBDTYes1);
                    btnFBDTNo1[i] = tempView[i].findViewById(R.id.btnFBDTNo1);


                    tvQuestion1[i].setText(mVecFBDTLoop.get(i).question);
                    tvFBDTCount1[i].setText(mVecFBDTLoop.get(i)._id);
                    // Any value other than false, in any letter case, counts as chosen and gets
                    // the checked style; the no button below follows the same rule.
                    if (mVecFBDTLoop.get(i).yes.toString().equalsIgnoreCase("false")) {
                        btnFBDTYes1[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.fbdt_yes_button_uncheck));
                        btnFBDTYes1[i].setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        btnFBDTYes1[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.fbdt_yes_button_check));
                        btnFBDTYes1[i].setTextColor(getResources().getColor(R.color.white));
                    }
                    if (mVecFBDTLoop.get(i).no.toString().equalsIgnoreCase("false")) {
                        btnFBDTNo1[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.fbdt_no_button_uncheck));
                        btnFBDTNo1[i].setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    } else {
                        btnFBDTNo1[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.fbdt_no_button_check));
                        btnFBDTNo1[i].setTextColor(getResources().getColor(android.R.color.white));
                    }

                    // Both buttons of a row carry the question id as their view id, and the
                    // attached listener tells yes from no. The id must parse as an int, or
                    // NumberFormatException is thrown.
                    btnFBDTYes1[i].setId(Integer.parseInt(mVecFBDTLoop.get(i)._id));
                    btnFBDTNo1[i].setId(Integer.parseInt(mVecFBDTLoop.get(i)._id));
                    // The tag records the answer state as rendered; because every click re-renders
                    // from the table, the tag matches the stored state when the next click reads
                    // it.
                    btnFBDTYes1[i].setTag(mVecFBDTLoop.get(i).yes);
                    btnFBDTNo1[i].setTag(mVecFBDTLoop.get(i).no);
                    btnFBDTYes1[i].setOnClickListener(btnYesListener);
                    btnFBDTNo1[i].setOnClickListener(btnNoListener);
                    llQuestionView.addView(tempView[i]);

                }

            }else {
                llQuestionView.setVisibility(View.INVISIBLE);
            }

        }else {
            llQuestionView.setVisibility(View.INVISIBLE);

        }

    }


    //When click yes value
    private View.OnClickListener btnYesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles yes: an unset yes becomes true with no set to false and final answer "yes",
            // while a set yes clears both with an empty final answer. So these listeners never
            // leave yes and no both true.
            int questionId = v.getId();
            Object status = v.getTag();
            if (status.toString().equalsIgnoreCase("false")) {
                new FabLifBL().updateFBDTAnswer("" + questionId, "true", "false", "yes");
            } else {
                new FabLifBL().updateFBDTAnswer("" + questionId, "false", "false", "");
            }


            // Rebuilds the current page from the table so both buttons of the row show the new
            // state and carry fresh tags.
            Vector<FBDTDao> mVecFBDTDao = new Vector<>();
            mVecFBDTDao = new FabLifBL().getFBDTQuestion();
            setUpQuestionSeries(mVecFBDTDao,PAGE_NUMBER);
        }
    };

    //When click no value
    private View.OnClickListener btnNoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors the yes listener: an unset no becomes true with yes cleared and final answer
            // "no", while a set no clears both.
            int questionId = v.getId();

            Object status = v.getTag();

            if (status.toString().equalsIgnoreCase("false")) {
                new FabLifBL().updateFBDTAnswer("" + questionId, "false", "true", "no");
            } else {
                new FabLifBL().updateFBDTAnswer("" + questionId, "false", "false", "");
            }

            Vector<FBDTDao> mVecFBDTDao = new Vector<>();
            mVecFBDTDao = new FabLifBL().getFBDTQuestion();
            setUpQuestionSeries(mVecFBDTDao,PAGE_NUMBER);
        }
    };

    //Page indicator
    private void setUpIndicator(int page_number){
        System.out.println("xxxxxx page number : " + page_number);

        // The left arrow is hidden on page 1 and the right arrow on page 6, matching the limits in
        // the arrow handlers; Submit shows only on page 6, so it is reached only after paging
        // through every question.
        if (page_number == 1) {
            ibLeft.setVisibility(View.INVISIBLE);
        }else {
            ibLeft.setVisibility(View.VISIBLE);
        }
        if (page_number == 6) {
            ibRight.setVisibility(View.INVISIBLE);
            btnFBDTSubmit.setVisibility(View.VISIBLE);

        }else {
            ibRight.setVisibility(View.VISIBLE);
            btnFBDTSubmit.setVisibility(View.GONE);

        }

    }

    private void initViews(View rootView) {
        // Initialize preference
        mPreference = new Preference(getActivity());

        // Initialize ConnectionDetector
        mConnectionDetector = new ConnectionDetector(getActivity());

        // Resets the stored questions on every view creation, so answers from an earlier visit, or
        // from before the view was recreated, are discarded.
        new FabLifBL().resetFBDTTable();

        ibLeft = rootView.findViewById(R.id.ibLeft);
        ibRight = rootView.findViewById(R.id.ibRight);
        llQuestionView = rootView.findViewById(R.id.llQuestionView);

        // LinearLayout, Button, ProgressBar
        llProgress = rootView.findViewById(R.id.llProgress);
        llNetworkAlert = rootView.findViewById(R.id.llNetworkAlert);
        llFBDT = rootView.findViewById(R.id.llFBDT);
        btnFBDTSubmit = rootView.findViewById(R.id.btnFBDTSubmit);
        btnNetworkalert = rootView.findViewById(R.id.btnNetworkAlert);
        tvNetworkAlert = rootView.findViewById(R.id.tvNetworkAlert);

        // Change font of submit button and network alert views
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
        btnFBDTSubmit.setTypeface(face);
        tvNetworkAlert.setTypeface(face);
        btnNetworkalert.setTypeface(face);

        // Chooses the starting panel: the form when connected, the network alert otherwise.
        if (mConnectionDetector.isConnectingToInternet()) {
            llNetworkAlert.setVisibility(View.GONE);
            llFBDT.setVisibility(View.VISIBLE);
        } else {
            llNetworkAlert.setVisibility(View.VISIBLE);
            llFBDT.setVisibility(View.GONE);
        }

        fbdtProgress = rootView.findViewById(R.id.fbdtProgress);

        // The progress bar gets this drawable after its progress value is first set by
        // setUpQuestionSeries.
        draw = getResources().getDrawable(R.drawable.greenprogressbar);

        fbdtProgress.setProgressDrawable(draw);
    }

    // When finish or Submit  the FBDT question

    public class FBDTSubmitTask extends AsyncTask<Vector<FBDTDao>, String, JSONObject>{

        @Override
        protected void onPreExecute() {
            // Shows the progress overlay; every branch of onPostExecute, including the catch,
            // hides it again.
            llProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Vector<FBDTDao>... params) {
            JSONObject mJson = null;
            String answer1_1 = null,answer1_2 = null,answer1_3 = null,answer2_1 = null,answer2_2 = null,answer2_3 = null,answer3_1 = null,
                    answer3_2 = null,answer3_3 = null,answer4_1 = null,answer4_2 = null,answer4_3 = null,answer5_1 = null,
                    answer5_2 = null,answer5_3 = null,answer6_1 = null,answer6_2 = null,answer6_3 = null;

            // Index i goes to answer{i/3+1}_{i%3+1}, for example i=7 gives answer3_2, matching
            // three questions per page; entries past index 17 are ignored and any missing ones
            // stay null.
            for (int i = 0; i < params[0].size(); i++){

                if (i==0)
                {
                    answer1_1 = (params[0].get(i).final_answer);
                }

                if (i==1)
                {
                    answer1_2 = (params[0].get(i).final_answer);
                }

                if (i==2)
                {
                    answer1_3 = (params[0].get(i).final_answer);
                }

                if (i==3)
                {
                    answer2_1 = (params[0].get(i).final_answer);
                }

                if (i==4)
                {
                    answer2_2 = (params[0].get(i).final_answer);
                }

                if (i==5)
                {
                    answer2_3 = (params[0].get(i).final_answer);
                }

                if (i==6)
                {
                    answer3_1 = (params[0].get(i).final_answer);
                }

                if (i==7)
                {
                    answer3_2 = (params[0].get(i).final_answer);
                }

                if (i==8)
                {
                    answer3_3= (params[0].get(i).final_answer);
                }

                if (i==9)
                {
                    answer4_1 = (params[0].get(i).final_answer);
                }

                if (i==10)
                {
                    answer4_2 = (params[0].get(i).final_answer);
                }

                if (i==11)
                {
                    answer4_3 = (params[0].get(i).final_answer);
                }

                if (i==12)
                {
                    answer5_1 = (params[0].get(i).final_answer);
                }

                if (i==13)
                {
                    answer5_2 = (params[0].get(i).final_answer);
                }

                if (i==14)
                {
                    answer5_3 = (params[0].get(i).final_answer);
                }

                if (i==15)
                {
                    answer6_1 = (params[0].get(i).final_answer);
                }

                if (i==16)
                {
                    answer6_2 = (params[0].get(i).final_answer);
                }

                if (i==17)
                {
                    answer6_3 = (params[0].get(i).final_answer);
                }
            }

            // Any exception from the request is only printed, leaving mJson null so onPostExecute
            // shows the retry dialog.
            try{
                UserFunctions mFunc = new UserFunctions();
                    // Email and name come from preferences, each defaulting to an empty string
                    // when not saved.
                    mJson =  mFunc.fbdtSubmitTask(mPreference.getStringFromPreference("email_id", ""),
                            mPreference.getStringFromPreference("name", ""),
                            answer1_1,answer1_2,answer1_3,
                            answer2_1,answer2_2,answer2_3,
                            answer3_1,answer3_2,answer3_3,
                            answer4_1,answer4_2,answer4_3,
                            answer5_1,answer5_2,answer5_3,
                            answer6_1,answer6_2,answer6_3);

            }catch (Exception e){
                e.printStackTrace();
            }

            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            try {
                if(jsonObject!=null) {
                    // Expects result.inner_status to hold a numeric string; a missing key or a
                    // value that is not a number throws and lands in the catch below.
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
                    // Status 0 is success: the message and the value under key recommendtion are
                    // saved and committed before the product screen opens with code 12.
                    if (status_code == 0) {
                        JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");

                        mPreference.saveStringInPreference("message",jsonInnerResult.getString("message"));
                        mPreference.saveStringInPreference("recommendation",jsonInnerResult.getString("recommendtion"));
                        mPreference.commitPreference();
                        ((HomeActivity)getActivity()).open_product(12,"");
                        llProgress.setVisibility(View.GONE);

                    } else if (status_code == 1) {
                        String status_msg = jsonResult.getString("inner_result");
                        showCustomDialog(getActivity(), "", status_msg, "OK", null, "", false);
                        llProgress.setVisibility(View.GONE);
                    }
                    llProgress.setVisibility(View.GONE);

                }else{
                    // A null result means the request failed or threw in doInBackground, so the
                    // user is asked to try again.
                    showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
                }
                llProgress.setVisibility(View.GONE);

            }catch (Exception e){
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "", true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills in the drawer when the fragment was made through the no-argument constructor.
        if (mDrawerLayout == null) {
            mDrawerLayout = (FullDrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        }

        // Posting with zero delay runs the close after messages already queued on the main thread,
        // not during onResume itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling with interruption stops onPostExecute from running, so the task does not
        // touch views or the activity after the view is gone.
        if (mFBDTSubmitTask != null) {
            mFBDTSubmitTask.cancel(true);
        }
    }
}

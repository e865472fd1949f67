/*
 * Shows a leaderboard list fetched from the server in a background task, but only after a
 * connectivity check. onCreateView builds the views through initViews, then either starts
 * GetLeaderBoardTask or shows the network alert panel. The alert button, the alert panel itself
 * and the dialog callback tagged "leader_fail" each rerun the same check-and-fetch step. The
 * task's onPostExecute parses the JSON into LeaderboardDao rows and puts them in a new
 * MyLeaderBoardAdapter on the list, or shows a dialog instead. onDestroyView cancels the task held
 * in mGetLeaderBoardTask, and onResume closes the left drawer.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.LeaderboardDao;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.evnerio.fablif_app_12oct.Adapter.MyLeaderBoardAdapter;
import com.vlink.fablif.R;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderBoardFragment extends BaseFragment {
    private ListView lvLeaderBoard;
    private LinearLayout llNetworkAlert, llLeaderBoard;
    private TextView tvNetworkAlert, tvName, tvScore, tvRank;
    private Button btnNetworkAlert;
    ConnectionDetector mConnDetector;
    /**
     * Holds the most recently started task; each retry replaces it, and onDestroyView cancels only
     * the one held here.
     */
    GetLeaderBoardTask mGetLeaderBoardTask;
    private LinearLayout llProgress;
    Preference mPreference;
    /**
     * Set from the server's "total_item" on each successful response.
     */
    int total_item = 0;
    int count = 0;
    int proceed_count = 0;
    View view_footer;
    MyLeaderBoardAdapter adapter;
    FullDrawerLayout mDrawerLayout;

    public LeaderBoardFragment() {
    }

    /**
     * The drawer is set here, or by onResume from the host activity when the system recreated
     * the fragment through the no-argument constructor; onResume dereferences it.
     */
    @SuppressLint("ValidFragment")
    public LeaderBoardFragment(FullDrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        initViews(rootView);
        // If there is no connection, the alert panel replaces the list and nothing is fetched
        // until the user taps the button or the panel.
        if (mConnDetector.isConnectingToInternet()) {
            llNetworkAlert.setVisibility(View.GONE);
            llLeaderBoard.setVisibility(View.VISIBLE);
            mGetLeaderBoardTask = new GetLeaderBoardTask();
            // An AsyncTask can run only once, so every fetch builds a new instance; the ""
            // argument is ignored because doInBackground always sends the same request.
            mGetLeaderBoardTask.execute("");
        } else {
            llNetworkAlert.setVisibility(View.VISIBLE);
            llLeaderBoard.setVisibility(View.GONE);
        }
        btnNetworkAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConnDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llLeaderBoard.setVisibility(View.VISIBLE);
                    mGetLeaderBoardTask = new GetLeaderBoardTask();
                    mGetLeaderBoardTask.execute("");
                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llLeaderBoard.setVisibility(View.GONE);
                }
            }
        });

        // Tapping anywhere on the alert panel retries the same way as its button does.
        llNetworkAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConnDetector.isConnectingToInternet()) {
                    llNetworkAlert.setVisibility(View.GONE);
                    llLeaderBoard.setVisibility(View.VISIBLE);
                    mGetLeaderBoardTask = new GetLeaderBoardTask();
                    mGetLeaderBoardTask.execute("");
                } else {
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llLeaderBoard.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    /**
     * Must run before any connectivity check because it creates mConnDetector; the font is loaded
     * from assets again on every view creation.
     */
    private void initViews(View rootView) {
        mPreference = new Preference(getActivity());
        mConnDetector = new ConnectionDetector(getActivity());
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
        lvLeaderBoard = (ListView) rootView.findViewById(R.id.lvLeaderBoard);
        llNetworkAlert = (LinearLayout) rootView.findViewById(R.id.llNetworkAlert);
        llLeaderBoard = (LinearLayout) rootView.findViewById(R.id.llLeaderboard);
        llProgress = (LinearLayout) rootView.findViewById(R.id.llProgress);
        tvNetworkAlert = (TextView) rootView.findViewById(R.id.tvNetworkAlert);
        tvName = (TextView) rootView.findViewById(R.id.tvName);
        tvScore = (TextView) rootView.findViewById(R.id.tvScore);
        tvRank = (TextView) rootView.findViewById(R.id.tvRank);
        btnNetworkAlert = (Button) rootView.findViewById(R.id.btnNetworkAlert);
        tvNetworkAlert.setTypeface(face);
        tvName.setTypeface(face);
        tvScore.setTypeface(face);
        tvRank.setTypeface(face);
        btnNetworkAlert.setTypeface(face);
        // The list is passed only to supply layout parameters; because attachToRoot is false, the
        // footer is not added to the list here.
        view_footer = getActivity().getLayoutInflater().inflate(R.layout.custom_progress_dialog, lvLeaderBoard, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment recreated through the no-argument constructor has no drawer, so it looks one
        // up in the host activity's layout.
        if (mDrawerLayout == null) {
            mDrawerLayout = (FullDrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        }
        // The Handler binds to the main looper that runs onResume, so a zero delay makes
        // closeDrawer run on a later pass of that looper, after onResume has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }, 0);
    }

    @Override
    public void onButtonYesClick(String from) {
        super.onButtonYesClick(from);
        // Only the failure dialogs use the "leader_fail" tag, so confirming any other dialog, such
        // as the server status message, does not reload.
        if (from.toString().equalsIgnoreCase("leader_fail")) {
            if (mConnDetector.isConnectingToInternet()) {
                llNetworkAlert.setVisibility(View.GONE);
                llLeaderBoard.setVisibility(View.VISIBLE);
                mGetLeaderBoardTask = new GetLeaderBoardTask();
                mGetLeaderBoardTask.execute("");
            } else {
                llNetworkAlert.setVisibility(View.VISIBLE);
                llLeaderBoard.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With cancel called before doInBackground finishes, AsyncTask calls onCancelled instead
        // of onPostExecute, so the views released here are not touched afterwards.
        if (mGetLeaderBoardTask != null) {
            mGetLeaderBoardTask.cancel(true);
        }
    }

    /**
     * An inner class, so its callbacks use the fragment's views and dialog helper directly on the
     * main thread.
     */
    public class GetLeaderBoardTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            // The progress panel is hidden at the end of onPostExecute; the catch there falls
            // through to that line, so the panel is hidden on every path.
            llProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject mJson = null;
            try {
                // Any exception in the request leaves mJson null, and onPostExecute turns that
                // into the retry dialog.
                mJson = new UserFunctions().getLeaderboardData("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject mJson) {
            super.onPostExecute(mJson);
            try {
                if (mJson != null) {
                    System.out.println("xxxxxx leaderboard response : " + mJson.toString());
                    // Expects {"result": {"inner_status": ..., "inner_result": ...}}; inner_status
                    // is read as a string and parsed, so a non-numeric value throws into the catch
                    // below.
                    JSONObject jsonResult = mJson.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
                    Vector<LeaderboardDao> vecLeaderBoardDao = new Vector<>();
                    // Status 1 means inner_result is an object holding total_item and list; any
                    // other status means inner_result is a message string shown to the user.
                    if (status_code == 1) {
                        JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");
                        total_item = Integer.parseInt(jsonInnerResult.getString("total_item"));
                        JSONArray jsonListArray = jsonInnerResult.getJSONArray("list");
                        // getJSONArray throws if "list" is missing or is not an array, so
                        // jsonListArray is non-null here; the length test counts the keys of the
                        // inner object, which holds at least total_item, so the loop runs on every
                        // parse that gets this far.
                        if (jsonListArray != null && jsonInnerResult.length() > 0) {
                            for (int i = 0; i < jsonListArray.length(); i++) {
                                LeaderboardDao mLeaderDao = new LeaderboardDao();
                                JSONObject jsonObj = jsonListArray.getJSONObject(i);
                                // isNull is also true for a missing key, so a row with no
                                // "current_score" gets "" instead of throwing; getString turns
                                // numbers into text, so a score of 42 is stored as "42". The same
                                // steps apply to name, guid and rank below.
                                if (jsonObj.isNull("current_score")) {
                                    mLeaderDao.current_score = "";
                                } else if (jsonObj.getString("current_score").toString().equalsIgnoreCase("")) {
                                    mLeaderDao.current_score = "";
                                } else {
                                    mLeaderDao.current_score = jsonObj.getString("current_score");
                                }
                                if (jsonObj.isNull("name")) {
                                    mLeaderDao.firstname = "";
                                } else if (jsonObj.getString("name").toString().equalsIgnoreCase("")) {
                                    mLeaderDao.firstname = "";
                                } else {
                                    mLeaderDao.firstname = jsonObj.getString("name");
                                }
                                if (jsonObj.isNull("guid")) {
                                    mLeaderDao.user_id = "";
                                } else if (jsonObj.getString("guid").toString().equalsIgnoreCase("")) {
                                    mLeaderDao.user_id = "";
                                } else {
                                    mLeaderDao.user_id = jsonObj.getString("guid");
                                }
                                if (jsonObj.isNull("rank")) {
                                    mLeaderDao.rank = "";
                                } else if (jsonObj.getString("rank").toString().equalsIgnoreCase("")) {
                                    mLeaderDao.rank = "";
                                } else {
                                    mLeaderDao.rank = jsonObj.getString("rank");
                                }
                                vecLeaderBoardDao.add(mLeaderDao);
                            }
                            // An empty list leaves the previous adapter in place, so rows from an
                            // earlier load stay on screen.
                            if (vecLeaderBoardDao != null && vecLeaderBoardDao.size() > 0) {
                                adapter = new MyLeaderBoardAdapter(getActivity(), vecLeaderBoardDao);
                                lvLeaderBoard.setAdapter(adapter);
                            }
                        }
                    } else {
                        String status_msg = jsonResult.getString("inner_result");
                        // The tag is "", unlike the failure dialogs, so confirming this message
                        // does not trigger a reload in onButtonYesClick.
                        showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);
                    }
                } else {
                    showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "leader_fail", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "leader_fail", false);
            }
            // Runs on success, status-message and failure paths alike.
            llProgress.setVisibility(View.GONE);
        }
    }
}

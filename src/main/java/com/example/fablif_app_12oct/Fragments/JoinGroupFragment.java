/*
 * Lists the groups returned for the stored user id, filters them by name as the user types, and
 * lets the user join or leave a group from a per-group dialog. onCreateView binds the views and,
 * if a connection is available, starts GetGroupTask, which parses the JSON reply into vecGroupDao
 * and hands it to JoinGroupAdapter; if not, the network alert panel is shown and its button or
 * panel retries. Tapping a row opens showGroupInfoDialo. Join starts PutGroupStatusTask at once,
 * while leave first asks for confirmation and resumes in onButtonYesClick through the
 * "is_leave_group" tag. Every parsed join/leave reply triggers a fresh GetGroupTask, and
 * onDestroyView cancels both tasks.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.CustomViews.CustomDialog;
import com.example.CustomViews.CustomEditText;
import com.example.CustomViews.FullDrawerLayout;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.GroupDao;
import com.example.fablif_app_12oct.GroupMembersActivity;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.vlink.fablif.R;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinGroupFragment extends BaseFragment {
    /**
     * llNetworkAlert and llJoinGroup are kept mutually exclusive: every connection check shows one
     * and hides the other. llProgress is shown while a task runs.
     */
    public LinearLayout llNetworkAlert, llJoinGroup, llProgress;
    public TextView tvNetworkAlert, tvOwnerTit, tvGroupTit, tvCityTit, tvNoGroupList, tvGrouupMem;
    public ListView lvGroupList;
    private Button btnNetworkalert;
    /**
     * The right edge of this field acts as a clear button (see the touch listener), and every text
     * change re-filters the list.
     */
    private CustomEditText etGroupSearch;

    // Flag for Internet connection status
    ConnectionDetector mConnectionDetector;
    /**
     * mPreference supplies "user_id" for both server calls and "DEVICE_DISPLAY_WIDTH" for sizing
     * the dialog; mCustomDialog keeps the open group dialog so that a second one can dismiss it
     * first.
     */
    Preference mPreference;
    CustomDialog mCustomDialog;

    FullDrawerLayout mDrawerLayout;
    JoinGroupAdapter mAdapter;

    /**
     * Each field holds only the most recently started task, which is what onDestroyView cancels.
     */
    GetGroupTask mGroupTask;
    PutGroupStatusTask mPutGroupStatusTask;
    /**
     * Full, unfiltered list from the last group response. The search filter always reads from this
     * vector, so shortening the query brings rows back.
     */
    Vector<GroupDao> vecGroupDao = new Vector<GroupDao>();

    /**
     * Only clear_right's intrinsic width is used after setup, as the width of the tap zone that
     * clears the search text.
     */
    Drawable clear_left,clear_right;
    /**
     * Group chosen for leaving, kept here because onButtonYesClick receives only the tag string,
     * not the group.
     */
    GroupDao mmGroupDao;
    public JoinGroupFragment() {}

    /**
     * The drawer is passed in so onResume can close it. The no-argument constructor (used when
     * the system recreates the fragment) leaves it null, and onResume then takes it from Home.
     */
    @SuppressLint("ValidFragment")
    public JoinGroupFragment(FullDrawerLayout mDrawerLayout){
        this.mDrawerLayout = mDrawerLayout;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_joingroup,container,false);
        // Must run before the typeface calls and the connection check, because it assigns every
        // view field and mConnectionDetector.
        initViews(rootView);
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");

        // set font for all fields
        tvNetworkAlert.setTypeface(face);
        tvGroupTit.setTypeface(face);
        tvOwnerTit.setTypeface(face);
        tvCityTit.setTypeface(face);
        tvNoGroupList.setTypeface(face);
        btnNetworkalert.setTypeface(face);
        tvGrouupMem.setTypeface(face);

        // check for Internet connection
        if(mConnectionDetector.isConnectingToInternet()){
            llNetworkAlert.setVisibility(View.GONE);
            llJoinGroup.setVisibility(View.VISIBLE);
            mGroupTask = new GetGroupTask();
            // The "" argument is ignored; doInBackground reads the user id from preferences.
            mGroupTask.execute("");
        }else{
            llNetworkAlert.setVisibility(View.VISIBLE);
            llJoinGroup.setVisibility(View.GONE);
        }

        // Retry button: repeats the same connection check, so pressing it while still offline just
        // keeps the alert shown.
        btnNetworkalert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mConnectionDetector.isConnectingToInternet()){
                    llNetworkAlert.setVisibility(View.GONE);
                    llJoinGroup.setVisibility(View.VISIBLE);
                    mGroupTask = new GetGroupTask();
                    mGroupTask.execute("");
                }else{
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llJoinGroup.setVisibility(View.GONE);
                }
            }
        });


        // The whole alert panel retries as well, with the same logic as the button.
        llNetworkAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mConnectionDetector.isConnectingToInternet()){
                    llNetworkAlert.setVisibility(View.GONE);
                    llJoinGroup.setVisibility(View.VISIBLE);
                    mGroupTask = new GetGroupTask();
                    mGroupTask.execute("");
                }else{
                    llNetworkAlert.setVisibility(View.VISIBLE);
                    llJoinGroup.setVisibility(View.GONE);
                }
            }
        });


        // On finger lift, a touch whose x falls in the last clear_right width of the field clears
        // it. Example: field 400 px wide, icon 48 px, so any x above 352 clears. Setting
        // ACTION_CANCEL on the event and returning false lets the field's own handling see a
        // cancelled gesture instead of a normal tap.
        etGroupSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() > etGroupSearch.getWidth() - clear_right.getIntrinsicWidth()) {
                        // Clearing fires onTextChanged with an empty query. Every name contains
                        // "", so the full list returns.
                        etGroupSearch.setText("");
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                return false;
            }
        });

        etGroupSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Builds a new filtered vector on each change by case-insensitive substring match.
                // Example: "run" matches "Morning Runners" but not "Chess Club".
                Vector<GroupDao> vecUsers = new Vector<GroupDao>() ;
                for(int i=0;i<vecGroupDao.size();i++){
                    String name = vecGroupDao.get(i).group_name.toLowerCase();
                    String search = s.toString().toLowerCase();
                    if(name.contains(search))
                        vecUsers.add(vecGroupDao.get(i));
                }
                if(vecUsers!=null && vecUsers.size()>0){
                    lvGroupList.setVisibility(View.VISIBLE);
                    tvNoGroupList.setVisibility(View.GONE);
                    // A new adapter wraps the filtered copy, while mAdapter still refers to the
                    // adapter for the full list.
                    lvGroupList.setAdapter(new JoinGroupAdapter(vecUsers));
                }else{
                    // No match: the list is hidden and the empty-list message takes its place.
                    lvGroupList.setVisibility(View.GONE);
                    tvNoGroupList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return rootView;
    }



    private void initViews(View rootView) {
        // Created here because onCreateView checks the connection right after this method returns.
        mConnectionDetector = new ConnectionDetector(getActivity());
        btnNetworkalert = (Button)rootView.findViewById(R.id.btnNetworkAlert);
        tvNetworkAlert = (TextView)rootView.findViewById(R.id.tvNetworkAlert);
        tvOwnerTit = (TextView)rootView.findViewById(R.id.tvOwnerTit);
        tvGroupTit = (TextView)rootView.findViewById(R.id.tvGroupNameTit);
        tvCityTit = (TextView)rootView.findViewById(R.id.tvCityTit);
        tvNoGroupList = (TextView)rootView.findViewById(R.id.tvNoGroupList);
        tvGrouupMem = (TextView)rootView.findViewById(R.id.tvGroupMem);
        lvGroupList = (ListView)rootView.findViewById(R.id.lvGroupList);
        etGroupSearch = (CustomEditText)rootView.findViewById(R.id.etGroupSearch);

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");
        etGroupSearch.setTypeface(face);
        clear_right = getResources().getDrawable(R.mipmap.ic_nav_cancel);
        clear_left=getResources().getDrawable(R.mipmap.ic_action_search);
        // clear_right gets bounds from (0,0) to its intrinsic size; its intrinsic width is what
        // the touch listener compares against.
        clear_right.setBounds(0, 0, clear_right.getIntrinsicWidth(), clear_right.getIntrinsicHeight());
        clear_left.setBounds(clear_left.getIntrinsicWidth(), clear_left.getIntrinsicHeight(),0, 0);
        llNetworkAlert = (LinearLayout)rootView.findViewById(R.id.llNetworkAlert);
        llJoinGroup = (LinearLayout)rootView.findViewById(R.id.llJoinGroup);
        llProgress = (LinearLayout)rootView.findViewById(R.id.llProgress);
        mPreference = new Preference(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment built with the no-argument constructor looks up the drawer by
        // R.id.drawer_layout in the host activity's layout.
        if (mDrawerLayout == null) {
            mDrawerLayout = (FullDrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        }
        // Posting with a zero delay queues the close on the main thread, so it runs after onResume
        // has returned rather than inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }, 0);
    }


    /**
     * Builds and shows a dialog for one group: name, description, and either a join or a leave
     * button, or no buttons for the group's owner.
     */
    public void showGroupInfoDialo(final GroupDao mGroupDao){

        // Only one info dialog is kept: an open one is dismissed before a new one replaces the
        // field.
        if(mCustomDialog!=null && mCustomDialog.isShowing())
            mCustomDialog.dismiss();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_group_info_dialog, null);

        // Width is the stored display width minus 40, falling back to 320 when none is stored.
        // Example: stored width 1080 gives a 1040 px dialog; with no stored value it is 280 px.
        final int display_width = mPreference.getIntFromPreference("DEVICE_DISPLAY_WIDTH", 320);
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        mCustomDialog = new CustomDialog(getActivity(), view, display_width-40, height, true);
        mCustomDialog.setCancelable(true);

        TextView tvGroupName = (TextView)mCustomDialog.findViewById(R.id.tvGroupName);
        TextView tvDesription = (TextView)mCustomDialog.findViewById(R.id.tvDescription);
        LinearLayout llBottomBtn = (LinearLayout)mCustomDialog.findViewById(R.id.llBottomBtn);
        Button btnJoinGroup = (Button)mCustomDialog.findViewById(R.id.btnYesPopup);
        Button btnLeaveGroup = (Button)mCustomDialog.findViewById(R.id.btnNoPopup);

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
        tvGroupName.setTypeface(face);
        tvDesription.setTypeface(face);
        btnJoinGroup.setTypeface(face);
        btnLeaveGroup.setTypeface(face);

        tvGroupName.setText(mGroupDao.group_name);
        // Only an empty string gets "No Description". A null description was already turned into
        // "No Desc." by GetGroupTask, so that text shows instead.
        if(mGroupDao.description.toString().equalsIgnoreCase(""))
            tvDesription.setText("No Description");
        else
            tvDesription.setText(mGroupDao.description);

        // chk_owner "1" hides the whole button row, so the member check below has no visible
        // effect for owners.
        if(mGroupDao.chk_owner.toString().equalsIgnoreCase("1")) // In case of me as a owner no need to show button
            llBottomBtn.setVisibility(View.GONE);
        else
            llBottomBtn.setVisibility(View.VISIBLE);

        // Exactly one of join and leave is visible, chosen by chk_member being "1".
        if(mGroupDao.chk_member.toString().equalsIgnoreCase("1")){ // In case me as a member, show leave button
            btnLeaveGroup.setVisibility(View.VISIBLE);
            btnJoinGroup.setVisibility(View.GONE);
        }else{
            btnLeaveGroup.setVisibility(View.GONE);
            btnJoinGroup.setVisibility(View.VISIBLE);
        }

        btnJoinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search is cleared before the server replies; the list is refreshed later by
                // the GetGroupTask that PutGroupStatusTask starts.
                mPutGroupStatusTask = new PutGroupStatusTask(mGroupDao, "0"); // 0 is Join geroup
                mPutGroupStatusTask.execute("");
                etGroupSearch.setText(""); // clearing edit text after join/leave group
                mCustomDialog.dismiss();
            }
        });

        btnLeaveGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog stays open behind the confirmation; onButtonYesClick dismisses
                // it once the user confirms.
                mmGroupDao = new GroupDao();
                mmGroupDao =mGroupDao;
                // The "is_leave_group" tag routes a Yes answer to the matching branch of
                // onButtonYesClick.
                showCustomDialog(getActivity(), "", "Are you sure you want to leave the group?", "Yes", "No", "is_leave_group");
            }
        });


        // Any exception from showing the dialog is printed and ignored, leaving the dialog
        // unshown.
        try{
            if(!mCustomDialog.isShowing())
                mCustomDialog.show();
        }catch(Exception ex){ex.printStackTrace();}
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) may interrupt the network call, and AsyncTask skips onPostExecute for a
        // cancelled task, so these views are not touched after the fragment's view is gone.
        if(mGroupTask!=null)
            mGroupTask.cancel(true);
        if(mPutGroupStatusTask!=null)
            mPutGroupStatusTask.cancel(true);
    }

    @Override
    public void onButtonYesClick(String from) {
        super.onButtonYesClick(from);
        if(from.equalsIgnoreCase("group_task_fail")){
            if(mConnectionDetector.isConnectingToInternet()){
                llJoinGroup.setVisibility(View.VISIBLE);
                llNetworkAlert.setVisibility(View.GONE);
                mGroupTask = new GetGroupTask();
                mGroupTask.execute("");
            }else{
                llJoinGroup.setVisibility(View.GONE);
                llNetworkAlert.setVisibility(View.VISIBLE);
            }
        }else if(from.equalsIgnoreCase("join_leave_fail")){
            if(mConnectionDetector.isConnectingToInternet()){
                llJoinGroup.setVisibility(View.VISIBLE);
                llNetworkAlert.setVisibility(View.GONE);
                mGroupTask = new GetGroupTask();
                mGroupTask.execute("");
            }else{
                llJoinGroup.setVisibility(View.GONE);
                llNetworkAlert.setVisibility(View.VISIBLE);
            }
        }else if(from.equalsIgnoreCase("is_leave_group")){
            // Uses the group stored when the leave button was pressed, then closes the info dialog
            // that is still open.
            mPutGroupStatusTask = new PutGroupStatusTask(mmGroupDao, "1"); // 1 is leave geroup
            mPutGroupStatusTask.execute("");
            etGroupSearch.setText(""); // clearing edit text after join/leave group
            mCustomDialog.dismiss();
        }
    }


    /**
     * Fetches the user's groups, fills vecGroupDao and switches between the list and the empty
     * message, or shows an error dialog.
     */
    private class GetGroupTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden again on every path, because the hide call follows the try/catch in
            // onPostExecute.
            llProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            UserFunctions mFunc = new UserFunctions();
            // An empty string is sent when no user id is stored.
            JSONObject mJson = mFunc.getGroups(mPreference.getStringFromPreference("user_id", ""));
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject mJson) {
            super.onPostExecute(mJson);
            try{
                if(mJson!=null){
                    JSONObject jsonResult = mJson.getJSONObject("result");
                    // Reset before parsing, so a reload replaces entries instead of appending
                    // duplicates. On a failure status the search therefore has nothing to match.
                    vecGroupDao = new Vector<GroupDao>();
                    // inner_status must be numeric; otherwise NumberFormatException goes to the
                    // catch block and the retry dialog.
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status")); // 1 is success
                    if(status_code == 1){
                        JSONArray jsonArray = jsonResult.getJSONArray("inner_result");
                        // A success reply with an empty inner_result array leaves the list and
                        // empty-message views in their previous state.
                        if(jsonArray!=null && jsonArray.length()>0){
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject mJsonObj = jsonArray.getJSONObject(i);
                                GroupDao mGroupDao = new GroupDao();
                                // Rows are skipped only when both ids are null. getString throws
                                // JSONException for an absent key such as group_name or
                                // chk_member, which sends the whole reply to the catch block.
                                if(!mJsonObj.isNull("group_id") || !mJsonObj.isNull("owner_id")){
                                    mGroupDao.group_id = mJsonObj.getString("group_id");
                                    mGroupDao.group_name = mJsonObj.getString("group_name");
                                    // Null description, owner_name and city get placeholder text,
                                    // so the adapter and dialog never receive them as null.
                                    if(mJsonObj.isNull("description"))
                                        mGroupDao.description = "No Desc.";
                                    else
                                        mGroupDao.description = mJsonObj.getString("description");
                                    mGroupDao.owner_id =  mJsonObj.getString("owner_id");
                                    if(mJsonObj.isNull("owner_name"))
                                        mGroupDao.owner_name = "---";
                                    else
                                        mGroupDao.owner_name =  mJsonObj.getString("owner_name");
                                    if(mJsonObj.isNull("city"))
                                        mGroupDao.city = "---";
                                    else
                                        mGroupDao.city = mJsonObj.getString("city");
                                    mGroupDao.chk_owner =  mJsonObj.getString("chk_owner");
                                    mGroupDao.chk_member =  mJsonObj.getString("chk_member");
                                    vecGroupDao.add(mGroupDao);
                                }

                            }
                            if(vecGroupDao!=null && vecGroupDao.size()>0){
                               // mAdapter keeps the adapter for the full list; filtered views use
                               // their own adapters.
                               mAdapter = new JoinGroupAdapter(vecGroupDao);
                                lvGroupList.setAdapter(mAdapter);
                                lvGroupList.setVisibility(View.VISIBLE);
                                tvNoGroupList.setVisibility(View.GONE);
                            }else{
                                lvGroupList.setVisibility(View.GONE);
                                tvNoGroupList.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        lvGroupList.setVisibility(View.GONE);
                        tvNoGroupList.setVisibility(View.VISIBLE);
                        String status_msg = jsonResult.getString("inner_result");
                        // Server failure message with an empty tag, so OK has no follow-up action
                        // in onButtonYesClick.
                        showCustomDialog(getActivity(), "", status_msg, "OK", null, "", true);
                    }
                }else{
                    // A null reply is tagged "group_task_fail" so that OK retries the load through
                    // onButtonYesClick.
                    showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "group_task_fail",false);
                }
            }catch(Exception ex){ ex.printStackTrace();
                showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "group_task_fail",false);
            }
            llProgress.setVisibility(View.GONE);
        }
    }


    /**
     * Adapter over whatever vector it is given, used both for the full list and for each filtered
     * copy.
     */
    public class JoinGroupAdapter extends BaseAdapter{
        Vector<GroupDao> vecGroupDao;
        public JoinGroupAdapter(Vector<GroupDao> vecGroupDao){
            this.vecGroupDao = vecGroupDao;
        }
        @Override
        public int getCount() {
            return vecGroupDao.size();
        }

        @Override
        public GroupDao getItem(int i) {
            return vecGroupDao.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id; no group field is used for it.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final GroupDao mGroupDao = vecGroupDao.get(position);
            ViewHolder holder = null;
            // Inflates a row only when there is no view to recycle, caching the child lookups in a
            // ViewHolder stored as the view's tag.
            if(view==null){
                view = getActivity().getLayoutInflater().inflate(R.layout.layout_joingroup_list_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else{
                holder = (ViewHolder)view.getTag();
            }


            holder.tvGroupName.setText(mGroupDao.group_name);
            holder.tvOwner.setText(mGroupDao.owner_name);
            holder.tvCity.setText(mGroupDao.city);

            Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");
            // Owner rows are bold on a darker header. The else branch resets the normal style and
            // the light color, because recycled rows keep the previous row's settings.
            if(mGroupDao.chk_owner.toString().equalsIgnoreCase("1")){
                holder.tvGroupName.setTypeface(face, Typeface.BOLD);
                holder.tvOwner.setTypeface(face, Typeface.BOLD);
                holder.tvCity.setTypeface(face, Typeface.BOLD);
                holder.llJoinGroupHeader.setBackgroundColor(Color.parseColor("#dfd3d3"));
            }else{
                holder.tvGroupName.setTypeface(face,Typeface.NORMAL);
                holder.tvOwner.setTypeface(face,Typeface.NORMAL);
                holder.tvCity.setTypeface(face,Typeface.NORMAL);
                holder.llJoinGroupHeader.setBackgroundColor(Color.parseColor("#F5F5F5"));
            }

            // Listeners are set again on every bind, so a recycled row always acts on the group it
            // currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGroupInfoDialo(mGroupDao);
                }
            });

            holder.ibGroupMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GroupMembersActivity.class);
                    // Passes the group id under "groupid" to GroupMembersActivity.
                    intent.putExtra("groupid",mGroupDao.group_id);
                    startActivity(intent);
                }
            });
            return view;
        }

        class ViewHolder{
            TextView tvGroupName, tvOwner, tvCity;
            ImageButton ibGroupMember;
            LinearLayout llJoinGroupHeader;
            public ViewHolder(View root){
                tvGroupName =(TextView)root.findViewById(R.id.tvGroupName);
                ibGroupMember =(ImageButton)root.findViewById(R.id.ibGroupMember);
                tvOwner = (TextView)root.findViewById(R.id.tvOwner);
                tvCity = (TextView)root.findViewById(R.id.tvCity);
                llJoinGroupHeader = (LinearLayout)root.findViewById(R.id.llJoinGroupHeader);
            }
        }
    }

    /**
     * Sends a join or leave request for one group, reports the server message, then reloads the
     * group list.
     */
    public class PutGroupStatusTask extends AsyncTask<String, String, JSONObject> {
        public GroupDao mGroupDao;
        String relation_status;
        public PutGroupStatusTask(GroupDao mGroupDao, String status){
            this.mGroupDao = mGroupDao;
            this.relation_status = status;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            llProgress.setVisibility(View.VISIBLE);
        }

        // relation_status:  0- Join Group  1- Leave Group
        @Override
        protected JSONObject doInBackground(String... params) {
            UserFunctions mFunc = new UserFunctions();
            // The action code passed to the constructor (0 join, 1 leave) is sent with the user id
            // from preferences and the group id.
            JSONObject mJson = mFunc.putActionOnGroup(mPreference.getStringFromPreference("user_id", ""), mGroupDao.group_id, relation_status);
            return mJson;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try{
                if(jsonObject!=null){
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
                    // Both branches show inner_result with the "is_group_status" tag, which
                    // onButtonYesClick does not handle, so OK only closes the dialog.
                    if(status_code == 0){
                        String status_msg = jsonResult.getString("inner_result");
                        showCustomDialog(getActivity(), "", status_msg, "OK", null,"is_group_status",false);
                    }else{
                        String status_msg = jsonResult.getString("inner_result");
                        showCustomDialog(getActivity(), "", status_msg, "OK", null, "is_group_status",false);
                    }
                    // Reloads after any parsed reply, so the chk_member flags and the list reflect
                    // the change. The progress panel shown by this task is hidden at the end of
                    // that reload.
                    mGroupTask = new GetGroupTask();
                    mGroupTask.execute("");
                }else{
                    // A null reply is tagged "join_leave_fail"; OK then reloads the list when
                    // online.
                    showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "join_leave_fail",false);
                }
            }catch(Exception ex){ ex.printStackTrace();
                showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "join_leave_fail",false);
            }
        }
    }
}

/*
 * Lets the user build a food diet plan. They name the plan, pick a food item from autocomplete
 * suggestions, choose a time and a quantity, and add the item to local storage with a pending
 * status; pending plans and their items are then shown in a sectioned list. onCreateView runs
 * initViews first, wires the search field and buttons, then reads the paid_status preference; when
 * no local food plan exists and a connection is reported, it downloads the user's plans and stores
 * them as done. Saving builds a JSON payload from the pending rows in getJsonListData, and
 * GetCreateDietPlanTask posts it, marking exactly the sent rows done when the server accepts them.
 * Dialog answers return through onButtonYesClick, keyed by the tag string passed to
 * showCustomDialog.
 */
package com.example.fablif_app_12oct.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.CustomViews.CustomEditText;
import com.example.CustomViews.Section;
import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.Dao.FoodSearchDao;
import com.example.fablif_app_12oct.Dao.ItemPlanDao;
import com.example.fablif_app_12oct.Dao.MainPlanDao;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.evnerio.fablif_app_12oct.Adapter.MySpinnerAdapter;
import com.evnerio.fablif_app_12oct.Adapter.SearchFoodAdapter;
import com.vlink.fablif.R;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view, adapter and helper field is assigned in initViews, which must run before the
 * listeners below read them; the two task fields are kept only so onDestroy can cancel whatever is
 * still running.
 */
public class CreateDietPlanFragment extends BaseFragment implements View.OnClickListener{

    private Button btnSaveMyPlan,btnAddtoPlan;
    private EditText etDietPlanName;
    private ListView lvDietPlan;
    private CustomEditText etDietItemSearch;
    private ProgressBar mProgressBar;
    ConnectionDetector mConnDetector;
    /**
     * Only clear_right's intrinsic width is read later: it sets the width of the tap zone at the
     * right edge of the search field that clears the text.
     */
    Drawable clear_right,clear_left;
    private Spinner spQty,spTime;
    private LinearLayout llListPart;
    /**
     * Both lists come from string array resources and back the two spinners; a time entry can only
     * be stored if it contains a hyphen, because getItemPlanDao reads the second piece of the
     * split.
     */
    List<String> foo_time_arr,foo_qty_arr;
    MySpinnerAdapter mTimeAdapter,mQtyAdapter;
    Preference mPreference;
    GetAllDietPlanAsyncTask mGetAllDietPlanTask;
    GetCreateDietPlanTask mGetCreateDietPlanTask;
    private TextView tvItemNameHd,tvTimeNameHd,tvQtyNameHd;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diet_plan, container, false);

        initViews(rootView);

        // The listener returns false, so the field still receives every event; on a clearing tap,
        // turning the event into ACTION_CANCEL keeps the field from treating it as an ordinary
        // tap. Example: a field 600 px wide with a 48 px icon clears on any release whose x is
        // above 552.
        etDietItemSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int widthView = etDietItemSearch.getWidth();
                    // touch on the clear icon at the right edge
                    if (event.getX() > widthView - clear_right.getIntrinsicWidth()) {
                        etDietItemSearch.setText("");
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                return false;
            }
        });
        // The search key does no lookup itself, because suggestions come from the adapter as the
        // user types. A blank entry only shows a toast, otherwise the keyboard is hidden;
        // returning false leaves the default editor handling in place.
        etDietItemSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchStr = etDietItemSearch.getText().toString().trim();
                    if(searchStr.equalsIgnoreCase("")){
                        Toast.makeText(getActivity(), "Please enter item name", Toast.LENGTH_SHORT).show();
                    }else{
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etDietItemSearch.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        // A threshold of 1 lets suggestions start after the first typed character.
        etDietItemSearch.setThreshold(1);

        // The adapter supplies FoodSearchDao suggestions, and the progress bar is handed over as
        // the loading indicator shown while they load.
        etDietItemSearch.setAdapter(new SearchFoodAdapter(getActivity()));
        etDietItemSearch.setLoadingIndicator(mProgressBar);

        // A suggestion whose title matches the placeholder text clears the field and offers the
        // mail dialog. Its tag IS_FOOD_MAIL still matches "is_food_mail" because onButtonYesClick
        // compares without case. A real suggestion puts its title in the field and its search_id
        // in the tag, which getItemPlanDao later copies into food_item_id.
        etDietItemSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FoodSearchDao foodItem = (FoodSearchDao) adapterView.getItemAtPosition(position);
                if(foodItem.search_title.toString().equalsIgnoreCase("No matching food found.")){
                    etDietItemSearch.setText("");
                    hideSoftKeyboard(getActivity());
                    showCustomDialog(getActivity(),"",
                            "Your food item is not in the database, please send an email to info@dietapp.example so that we can include that food item.",
                            "OK", "CANCEL","IS_FOOD_MAIL",true);

                }else{
                hideSoftKeyboard(getActivity());
                etDietItemSearch.setText(foodItem.search_title);
                etDietItemSearch.setTag(foodItem.search_id);
                }
            }
        });

        btnAddtoPlan.setOnClickListener(this);
        btnSaveMyPlan.setOnClickListener(this);

        // Only the exact value "0" (any case) blocks the screen, and that dialog's yes button
        // leaves through onBackPressed. Any other value, including the empty default when the
        // preference is unset, falls through to loading plans.
        if(mPreference.getStringFromPreference("paid_status","").toString()
                .equalsIgnoreCase("0")){
            showCustomDialog(getActivity(),"",
                    "To avail this servive  please register for this feature in the One Change",
                    "OK",null,"is_not_paid",false);
        }else{

            // The download starts only when getPlanData("food") returns null or an empty vector
            // and a connection is reported. If food plans are already stored, or the device is
            // offline, no network call is made; the task's string argument is not read by
            // doInBackground.
            Vector<MainPlanDao> vecMainn = new FabLifBL().getPlanData("food");

            if(vecMainn!=null && vecMainn.size()>0){
                if(vecMainn!=null && vecMainn.size()>0){

                }
            }else{
                if(mConnDetector.isConnectingToInternet()){
                    mGetAllDietPlanTask = new GetAllDietPlanAsyncTask();
                    mGetAllDietPlanTask.execute("");
                }else{
                    Vector<MainPlanDao> vecMain = new FabLifBL().getPlanData("food");
                    if(vecMain!=null && vecMain.size()>0){

                    }
                }
            }
        }
        return rootView;
    }

    /**
     * Holds every lookup and setup step the rest of the fragment depends on; onCreateView must
     * call it before touching any field, and mPreference in particular must exist before
     * paid_status is read.
     */
    private void initViews(View rootView) {
        mConnDetector = new ConnectionDetector(getActivity());
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"fonts/avenir_book.ttf");
        tvItemNameHd = (TextView)rootView.findViewById(R.id.tvItemName);
        tvTimeNameHd = (TextView)rootView.findViewById(R.id.tvTime);
        tvQtyNameHd = (TextView)rootView.findViewById(R.id.tvQty);
        etDietPlanName = (EditText)rootView.findViewById(R.id.etDietPlanName);
        spQty = (Spinner)rootView.findViewById(R.id.spQty);
        spTime = (Spinner)rootView.findViewById(R.id.spTime);
        btnAddtoPlan = (Button)rootView.findViewById(R.id.btnAddtoPlan);
        btnSaveMyPlan = (Button)rootView.findViewById(R.id.btnSaveMyPlan);
        lvDietPlan = (ListView)rootView.findViewById(R.id.lvDietPlan);
        llListPart = (LinearLayout)rootView.findViewById(R.id.llListPart);
        // The list area stays hidden until the first item is added successfully in
        // performAddPlanTask.
        llListPart.setVisibility(View.GONE);
        etDietItemSearch =(CustomEditText)rootView.findViewById(R.id.etDietItemSearch);
        mProgressBar=(ProgressBar)rootView.findViewById(R.id.progressBar);
        clear_right=getResources().getDrawable(R.mipmap.ic_nav_cancel);
        clear_left=getResources().getDrawable(R.mipmap.ic_action_search);
        // Gives the clear icon its natural size, so the intrinsic width used in the touch test
        // matches what is drawn.
        clear_right.setBounds(0, 0, clear_right.getIntrinsicWidth(), clear_right.getIntrinsicHeight());
        clear_left.setBounds(clear_left.getIntrinsicWidth(), clear_left.getIntrinsicHeight(), 0, 0);

        mPreference = new Preference(getActivity());

        tvItemNameHd.setTypeface(face);
        tvTimeNameHd.setTypeface(face);
        tvQtyNameHd.setTypeface(face);
        etDietPlanName.setTypeface(face);
        etDietItemSearch.setTypeface(face);
        btnSaveMyPlan.setTypeface(face);
        btnAddtoPlan.setTypeface(face);

        // time spinner
        foo_time_arr = Arrays.asList(getActivity().getResources().getStringArray(R.array.time_plan_list));
        mTimeAdapter = new MySpinnerAdapter(getActivity(),R.layout.profile_spinner_text_dorpdown,foo_time_arr);
        spTime.setAdapter(mTimeAdapter);
        // Each spinner starts on position 0, and performAddPlanTask resets both to position 0
        // after every successful add.
        spTime.setSelection(0);

        foo_qty_arr = Arrays.asList(getActivity().getResources().getStringArray(R.array.quantity_items));
        mQtyAdapter = new MySpinnerAdapter(getActivity(),R.layout.profile_spinner_text_dorpdown,foo_qty_arr);
        spQty.setAdapter(mQtyAdapter);
        spQty.setSelection(0);
    }

    /**
     * The window token comes from the activity's currently focused view, so a view must hold focus
     * when this is called.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the two buttons registered in onCreateView are the
        // only views that use this listener.
        switch (v.getId()){
            case R.id.btnAddtoPlan:

                performAddPlanTask();
                break;
            case R.id.btnSaveMyPlan:
                // Saving needs a connection. getJsonListData returns the literal text "null" when
                // no pending food plan exists, which shows a dialog instead of starting the
                // upload. A JSONException only prints its trace, and nothing is sent.
                if(mConnDetector.isConnectingToInternet()){
                    try {
                        String jsonData = getJsonListData();
                        System.out.println("json string : "+jsonData);
                        if (jsonData.toString().equalsIgnoreCase("null")) {
                            showCustomDialog(getActivity(), "", "You Don't have new plan item",
                                    "OK", null, "");
                        }else {
                            mGetCreateDietPlanTask = new GetCreateDietPlanTask();
                            mGetCreateDietPlanTask.execute(jsonData);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }else{
                    showCustomDialog(getActivity(), "", "Oops! Can't find the internet connection.",
                            "OK", null, "",true);
                }
                break;
        }
    }

    /**
     * Checks the inputs in a fixed order (plan name, food item, time, quantity), and the first
     * failure shows its dialog tagged is_diet_plan. Once all pass, the item goes into either a new
     * plan or an existing pending one. checkTimeCountForPlan must return true for the time code
     * before any item row is written; otherwise the maximum-count dialog appears and nothing is
     * stored.
     */
    private void performAddPlanTask() {

        if(etDietPlanName.getText().toString().trim().equalsIgnoreCase("")){
            showCustomDialog(getActivity(),"","Please enter plan name",
                    "OK",null,"is_diet_plan",false);
        }else if(etDietItemSearch.getText().toString().trim().equalsIgnoreCase("")){
            showCustomDialog(getActivity(),"","Please select food item",
                    "OK",null,"is_diet_plan",false);
        }else if(spTime.getSelectedItem().toString().equalsIgnoreCase("Select Time")){
            showCustomDialog(getActivity(),"","Please select time",
                    "OK",null,"is_diet_plan",false);
        }else if(spQty.getSelectedItem().toString().equalsIgnoreCase("Select Qty")){
            showCustomDialog(getActivity(),"","Please select quantity",
                    "OK",null,"is_diet_plan",false);
        }else{
            // This plan record is only inserted when checkPlanName finds no plan with that name;
            // the other branch reuses the existing row id instead.
            MainPlanDao mainPlanDao = new MainPlanDao();
            mainPlanDao.group_id = mPreference.getStringFromPreference("user_id","");
            mainPlanDao.plan_name = etDietPlanName.getText().toString().trim();
            mainPlanDao.plan_type = "food";
            mainPlanDao.sync_status = "pending";
            mainPlanDao.diet_plan_id = "";

            String _id = new FabLifBL().checkPlanName(etDietPlanName.getText().toString().trim());

            // "na" from checkPlanName means the trimmed name is new. The integer row id returned
            // by insertCreatePlan is turned into a string and becomes the plan_id of the item.
            if(_id.toString().equalsIgnoreCase("na")){
                // Insert main plan
                _id = ""+new FabLifBL().insertCreatePlan(mainPlanDao);
                // Set Data for Item Plan
                ItemPlanDao itemPlanDao = getItemPlanDao(_id);
                // Check for time_span_code
                boolean is_time_span_insert = new FabLifBL().
                        checkTimeCountForPlan(itemPlanDao.plan_id,itemPlanDao.time_span_code);
                // Insert data in plan item
                if(is_time_span_insert){
                    // insert plan item
                    new FabLifBL().insertCreatePlanItems(itemPlanDao);
                    spQty.setSelection(0);
                    spTime.setSelection(0);
                    etDietItemSearch.setText("");
                    etDietItemSearch.setTag(null);
                    llListPart.setVisibility(View.VISIBLE);
                    // The adapter is rebuilt from storage after each add, so the list always
                    // reflects every pending food plan, not just the one being edited.
                    lvDietPlan.setAdapter(new DietPlanAdapter(getUpdaedListData()));
                }else{
                    // show error
                    showCustomDialog(getActivity(),"","You have reached maximum count of same time",
                            "OK",null,"is_fail",false);
                }
            }else{
                // The name already exists. A second "na" from checkPlanNameForSync produces the
                // duplicate-name dialog; any other result lets the item join the existing plan,
                // whose id came from checkPlanName.
                String pending_id = new FabLifBL().checkPlanNameForSync(etDietPlanName.getText().toString().trim());
                if(pending_id.toString().equalsIgnoreCase("na")){
                    showCustomDialog(getActivity(),"","Diet plan with same name is already exist.",
                            "OK",null,"",true);

                }else{
                        ItemPlanDao itemPlanDao  = getItemPlanDao(_id);
                        // Check for time_span_code
                        boolean is_time_span_insert = new FabLifBL().
                                checkTimeCountForPlan(itemPlanDao.plan_id,itemPlanDao.time_span_code);
                    // The plan's status is set back to pending before the item is inserted. Both
                    // getUpdaedListData and getJsonListData select only pending plans, so a plan
                    // already marked done would otherwise be missing from the list and from the
                    // next upload.
                    if(is_time_span_insert){
                        // Update Main Plan
                        new FabLifBL().updateMainPlanStatus(_id,"pending");
                        new FabLifBL().insertCreatePlanItems(itemPlanDao);
                        spQty.setSelection(0);
                        spTime.setSelection(0);
                        etDietItemSearch.setText("");
                        etDietItemSearch.setTag(null);
                        llListPart.setVisibility(View.VISIBLE);
                        lvDietPlan.setAdapter(new DietPlanAdapter(getUpdaedListData()));
                    }else{
                        showCustomDialog(getActivity(),"","You have reached maximum count of same time",
                                "OK",null,"is_fail",false);
                    }
                }
            }
        }
    }

    /**
     * Flattens the data into one list for DietPlanAdapter: each pending food plan, followed by all
     * of its items. Example: plan A with items a1 and a2, then plan B with item b1, gives [A, a1,
     * a2, B, b1]. The adapter tells headers from items only by isSection.
     */
    public Vector<Section> getUpdaedListData() {

        // list for holding all the data for adapter
        Vector<Section> vecSection = new Vector<Section>();
        Vector<MainPlanDao> vecMainPlan = new FabLifBL().getPlanDatawithSync("food",
                "pending");
        for(int i=0;i<vecMainPlan.size();i++){
            MainPlanDao mainPlanDao = vecMainPlan.get(i);
            Vector<ItemPlanDao> vecItemPlanDao = new Vector<ItemPlanDao>();
             // Items here come from getPlanItemData without a status filter, so items already
             // synced still appear under a plan that has gone back to pending.
             vecItemPlanDao = new FabLifBL().getPlanItemData(mainPlanDao._id);
            // insert Main Plan
            vecSection.add(mainPlanDao);
            for(int j=0;j<vecItemPlanDao.size();j++){
                ItemPlanDao itemPlanDao = vecItemPlanDao.get(j);
                vecSection.add(itemPlanDao);
            }
        }
        return vecSection;
    }

    /**
     * Builds {"user_id", "plan":[{"plan_id", "plan_name", "user_id", "plan_item_arr":[{"_id",
     * "plan_id", "user_id", "item_name", "time", "qty", "food_item_id"}]}]} from pending food
     * plans and their pending items. "plan_id" and "_id" are local row ids, which
     * GetCreateDietPlanTask later reads back to mark rows done. With no pending plan it returns
     * the text "null" rather than JSON, and onClick tests for exactly that text.
     */
    public String getJsonListData() throws JSONException {

        String result = "";
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonPlanArray = new JSONArray();
        Vector<MainPlanDao> vecMainPlan = new FabLifBL().getPlanDatawithSync("food"
                ,"pending");

        if(vecMainPlan!=null && vecMainPlan.size()>0) {
            for (int i = 0; i < vecMainPlan.size(); i++) {
                MainPlanDao mainPlanDao = vecMainPlan.get(i);
                JSONObject jsonPlanObj = new JSONObject();
                jsonPlanObj.put("plan_id", mainPlanDao._id);
                jsonPlanObj.put("plan_name", mainPlanDao.plan_name);
                jsonPlanObj.put("user_id", mainPlanDao.group_id);

                Vector<ItemPlanDao> vecItemPlanDao = new Vector<ItemPlanDao>();
                // Unlike the list, only pending items are sent, so a plan reopened for one new
                // item uploads just that item.
                vecItemPlanDao = new FabLifBL().getPlanItemDataWithSync(mainPlanDao._id, "pending");
                JSONArray jsonPlanItemArray = new JSONArray();
                for (int j = 0; j < vecItemPlanDao.size(); j++) {
                    JSONObject jsonPlanItemObj = new JSONObject();
                    ItemPlanDao itemPlanDao = vecItemPlanDao.get(j);
                    jsonPlanItemObj.put("_id", itemPlanDao._id);
                    jsonPlanItemObj.put("plan_id", itemPlanDao.plan_id);
                    jsonPlanItemObj.put("user_id", itemPlanDao.group_id);
                    jsonPlanItemObj.put("item_name", itemPlanDao.item_name);
                    jsonPlanItemObj.put("time", itemPlanDao.time_span);
                    jsonPlanItemObj.put("qty", itemPlanDao.quantity);
                    jsonPlanItemObj.put("food_item_id", itemPlanDao.food_item_id);
                    jsonPlanItemArray.put(jsonPlanItemObj);
                }
                jsonPlanObj.put("plan_item_arr", jsonPlanItemArray);
                jsonPlanArray.put(jsonPlanObj);
            }
            jsonObject.put("user_id", mPreference.getStringFromPreference("user_id", ""));
            jsonObject.put("plan", jsonPlanArray);
            // Concatenation with "" turns the object into its compact JSON text.
            result = "" + jsonObject;
        }else{
            result = "null";
        }
        return result;
    }

    /**
     * Reads the current form into a new item. The time entry is split on hyphens: piece 0 becomes
     * time_span_code and piece 1 becomes time_span, both trimmed. Example: "Morning - 7am" gives
     * code "Morning" and span "7am". Quantity is the spinner text as shown.
     */
    public ItemPlanDao getItemPlanDao(String plan_id){
        ItemPlanDao mItemPlanDao = new ItemPlanDao();
        mItemPlanDao.plan_id = plan_id;
        mItemPlanDao.group_id = mPreference.getStringFromPreference("user_id","");
        mItemPlanDao.item_name = etDietItemSearch.getText().toString();
        String[] time_arr = removeHypenToString(spTime.getSelectedItem().toString());
        // Index 1 needs at least one hyphen in the selected entry; any pieces after the second are
        // ignored, so "a-b-c" stores "a" and "b".
        mItemPlanDao.time_span = time_arr[1].trim().toString();
        mItemPlanDao.time_span_code = time_arr[0].trim().toString();
        mItemPlanDao.quantity = spQty.getSelectedItem().toString();
        mItemPlanDao.sync_status = "pending";
        // Taken from the tag set when a suggestion is picked; an added item clears it with the
        // text, and a null tag becomes the text "null".
        mItemPlanDao.food_item_id = etDietItemSearch.getTag()+"";
        // Items created here have no server item id yet, while downloaded items carry the server's
        // id in this field.
        mItemPlanDao.item_id = "";

        return mItemPlanDao;
    }
    /**
     * The backslash escapes the hyphen for the regex used by split, so it is matched as a literal
     * character.
     */
    public String[] removeHypenToString(String text){
        return String.valueOf(text).split("\\-");
    }
    /**
     * Both tasks are cancelled with interruption allowed, and the shared dialog from the base
     * fragment is dismissed if it is still on screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mGetAllDietPlanTask!=null)mGetAllDietPlanTask.cancel(true);
        if(mGetCreateDietPlanTask!=null)mGetCreateDietPlanTask.cancel(true);
        if(customDialog!=null){
            if(customDialog.isShowing()){
                customDialog.dismiss();
            }
        }
    }
    /**
     * Downloads the user's diet plans and stores each plan with sync_status "done", then stores
     * its items under the row id returned by insertCreatePlan, so the local plan and item rows
     * stay linked. inner_status and inner_msg are set in the background and read in onPostExecute.
     * The value 99 marks any exception in the background step.
     */
    public class GetAllDietPlanAsyncTask extends AsyncTask<String, Void,JSONObject>{

        int inner_status;
        String inner_msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject jsonObject=null;
            try{

                UserFunctions mFunc = new UserFunctions();
                System.out.println("mmmmmmmmm  json 1");
                 jsonObject = mFunc.getAllDietPlan(mPreference
                        .getStringFromPreference("user_id",""));
                System.out.println("mmmmmmmmm  json 2");
                if(jsonObject!=null){
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    // The status arrives as a string; a non-numeric value throws, which the catch
                    // below records as 99.
                    inner_status = Integer.parseInt(jsonResult.getString("inner_status"));
                    if(inner_status==1){
                        JSONArray jsonParentArr = jsonResult.getJSONArray("Diet_plan_details");
                        if(jsonParentArr != null && jsonParentArr.length()>0){
                            for(int i=0;i<jsonParentArr.length();i++){
                                JSONObject jsonparentItems = jsonParentArr.getJSONObject(i);
                                MainPlanDao mainPlanDao = new MainPlanDao();
                                mainPlanDao.plan_name = jsonparentItems.getString("diet_plan_name");
                                mainPlanDao.diet_plan_id = jsonparentItems.getString("id");
                                mainPlanDao.plan_type = "food";
                                mainPlanDao.sync_status = "done";
                                mainPlanDao.group_id = mPreference.
                                        getStringFromPreference("user_id","");
                                int _id = new FabLifBL().insertCreatePlan(mainPlanDao);
                                JSONArray jsonChildItemsArr = jsonparentItems.getJSONArray("plan_item_ary");
                                if(jsonChildItemsArr != null && jsonChildItemsArr.length()>0){
                                    for(int j=0;j<jsonChildItemsArr.length();j++){
                                        JSONObject jsonChildItemsObj = jsonChildItemsArr.getJSONObject(j);
                                        ItemPlanDao itemPlanDao = new ItemPlanDao();
                                        itemPlanDao.plan_id = _id+"";
                                        itemPlanDao.item_id = jsonChildItemsObj.getString("id");
                                        itemPlanDao.item_name = jsonChildItemsObj.getString("food_item");
                                        itemPlanDao.quantity = jsonChildItemsObj.getString("food_item_qty");
                                        itemPlanDao.time_span = jsonChildItemsObj.getString("time_food");
                                        // The time code is derived from the same time_food text
                                        // through convertTimeSpan, because the list shows
                                        // time_span_code and checkTimeCountForPlan counts by it.
                                        itemPlanDao.time_span_code = convertTimeSpan(jsonChildItemsObj.getString("time_food"));
                                        itemPlanDao.sync_status = "done";
                                        itemPlanDao.group_id = mPreference.
                                                getStringFromPreference("user_id","");
                                        // Downloaded items have no food search id, so the field is
                                        // set empty rather than left unset.
                                        itemPlanDao.food_item_id = "";
                                        new FabLifBL().insertCreatePlanItems(itemPlanDao);
                                    }
                                }
                            }
                        }
                    }else{
                        inner_msg = jsonResult.getString("inner_result");
                    }
                }
            }catch(Exception e){
                System.out.println("mmmmmmmmm  json 3");
                // Any exception, including one partway through the loop, leaves the plans and
                // items already inserted in storage.
                inner_status = 99;
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // The loader is hidden on every path. Status 1 shows nothing more, 0 shows the
            // server's inner_result text, 99 stays silent, and any other value shows the retry
            // message. A null response only hides the loader.
            System.out.println("mmmmmmmmm  json : "+json+" inner_statu "+inner_status);
            if(json!=null){
                if(inner_status==1){
                     Vector<MainPlanDao> vecMain = new FabLifBL().getPlanData("food");
                    if(vecMain!=null && vecMain.size()>0){

                    }
                    hideLoader();
                }else if(inner_status==0){
                    showCustomDialog(getActivity(), "", inner_msg,
                            "OK", null, "");
                    hideLoader();
                } else if (inner_status == 99) {
                    hideLoader();
                }else{
                    showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again",
                            "OK", null, "leader_fail",false);
                    hideLoader();
                }
            }else{
                hideLoader();
            }
        }
    }
    /**
     * Posts the payload from getJsonListData and keeps a copy in sent_json, so that after the
     * reply the same ids can be marked done.
     */
    public class GetCreateDietPlanTask extends AsyncTask<String, String, JSONObject> {
        ProgressDialog mProgressDialog;
        String sent_json;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoader();
        }
        @Override
        protected JSONObject doInBackground(String... params) {
            UserFunctions mFunc = new UserFunctions();
            // The payload sits at params[0], as passed by execute in onClick.
            JSONObject jsonObject = mFunc.getCreateDietPlan(params[0]);
            sent_json = params[0];
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                if (jsonObject != null) {
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    int inner_status = Integer.parseInt(jsonResult.getString("inner_status"));
                    String inner_msg = jsonResult.getString("inner_result");
                    // Statuses 1 and 0 both show the server's own inner_result text; only other
                    // values get the retry message.
                    if (inner_status == 1) {
                        showCustomDialog(getActivity(), "", inner_msg,
                                "OK", null, "");
                    } else if (inner_status == 0) {
                        showCustomDialog(getActivity(), "", inner_msg,
                                "OK", null, "");
                    } else {
                        showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again",
                                "OK", null, "");
                    }



                    // Marking runs only when the server accepted the plans (inner_status 1); on any
                    // other status every row stays pending and is sent again on the next save. The
                    // plan and item ids are read back from the payload that was sent, not from the
                    // reply, so exactly the rows that were uploaded become "done". If the reply has
                    // no "result" object, the outer catch runs and every row stays pending.
                    try{

                        JSONObject jsonUpdateObject =  new JSONObject(sent_json);
                        if(jsonUpdateObject!=null && inner_status == 1){
                            JSONArray jsonPlanArr = jsonUpdateObject.getJSONArray("plan");
                            if(jsonPlanArr!=null && jsonPlanArr.length()>0){
                                for(int i=0;i<jsonPlanArr.length();i++){
                                    JSONObject jsonPlanObj = jsonPlanArr.getJSONObject(i);
                                    String plan_id = jsonPlanObj.getString("plan_id");
                                    // Update plan for this id
                                    new FabLifBL().updateMainPlanStatus(plan_id,"done");
                                    JSONArray jsonSubPlanArr = jsonPlanObj.getJSONArray("plan_item_arr");
                                    if(jsonSubPlanArr!=null && jsonSubPlanArr.length()>0){
                                        for(int j=0;j<jsonSubPlanArr.length();j++){
                                            JSONObject jsonPlanItemObj = jsonSubPlanArr.getJSONObject(j);
                                            // Each "_id" was written from the item's local row id
                                            // in getJsonListData, so it names the row
                                            // updateSubPlanItemStatus should change.
                                            String _id = jsonPlanItemObj.getString("_id");
                                            // update plan by this id
                                            new FabLifBL().updateSubPlanItemStatus(_id,"done");
                                        }
                                    }
                                }
                            }
                        }

                    }catch(JSONException je){
                        je.printStackTrace();
                    }
                }
            }catch(Exception e){
                // Any other failure in reading the reply, such as a missing "result" object or a
                // non-numeric status, shows the retry message and leaves every row pending.
                e.printStackTrace();
                showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again",
                        "OK", null, "");
            }
            // Runs after every path, so the loader from onPreExecute never stays on screen.
            hideLoader();
        }
    }

    /**
     * Renders the flattened list from getUpdaedListData, using two layouts: a plan header for
     * sections and an item row for plan items. The typeface is loaded once per adapter, and a new
     * adapter is made after each successful add.
     */
    public class DietPlanAdapter extends BaseAdapter{

        Typeface face;
        private Vector<Section> vecSection;
        public DietPlanAdapter(Vector<Section> updaedListData) {
            vecSection = updaedListData;
            face = Typeface.createFromAsset(getActivity().
                    getAssets(),"fonts/avenir_book.ttf");
        }

        @Override
        public int getCount() {
            return vecSection.size();
        }

        @Override
        public Section getItem(int position) {
            return vecSection.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for every row, so a recycled header view is never reused as
            // an item row or the other way round.
            View v = convertView;

            Section item = vecSection.get(position);
            if(item!=null){
                // Entries reporting isSection are cast to MainPlanDao and all others to
                // ItemPlanDao; this only holds because getUpdaedListData adds nothing else.
                if(item.isSection()){
                    MainPlanDao mainPlanDao = (MainPlanDao)item;
                    v = getActivity().getLayoutInflater().inflate(R.layout.plan_header_layout,null);
                    // Header rows get no click or long-click handling, so they act only as labels.
                    v.setOnClickListener(null);
                    v.setOnLongClickListener(null);
                    v.setLongClickable(false);
                    TextView tvHeader = (TextView)v.findViewById(R.id.tvHeader);
                    tvHeader.setText(mainPlanDao.plan_name);
                    tvHeader.setTypeface(face);
                }else{
                    ItemPlanDao itemPlanDao = (ItemPlanDao)item;
                    v = getActivity().getLayoutInflater().inflate(R.layout.plan_item_layout, null);
                    TextView tvItemName = (TextView)v.findViewById(R.id.tvItemName);
                    TextView tvTime = (TextView)v.findViewById(R.id.tvTime);
                    TextView tvQty = (TextView)v.findViewById(R.id.tvQty);

                    tvItemName.setTypeface(face);
                    tvTime.setTypeface(face);
                    tvQty.setTypeface(face);

                    tvItemName.setText(itemPlanDao.item_name);
                    // The time column shows time_span_code, the first piece of the hyphen split
                    // (or convertTimeSpan's result for downloaded items), not the full label.
                    tvTime.setText(itemPlanDao.time_span_code);
                    tvQty.setText(itemPlanDao.quantity);

                }
            }
            return v;

        }
    }
    /**
     * Handles the yes button for each dialog tag, compared without case. is_food_mail opens a mail
     * composer, and is_not_paid and is_paid_net_issue leave the screen. Every other tag used here
     * (is_diet_plan, is_fail, leader_fail, the empty tag) only gets the base class handling.
     */
    @Override
    public void onButtonYesClick(String from) {
        super.onButtonYesClick(from);

        if(from.toString().equalsIgnoreCase("is_food_mail")){
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email, and
            // the subject comes prefilled.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.fromParts(
                    "mailto","info@dietapp.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Request for food item");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        }else if(from.toString().equalsIgnoreCase("is_not_paid")){
            getActivity().onBackPressed();
        }else if(from.toString().equalsIgnoreCase("is_paid_net_issue")){
            getActivity().onBackPressed();
        }
    }
}

/*
 * Base screen that the app's activities extend. It gives them a layout inflater, a preference
 * store and a connection detector, all set up in onCreate, and it owns one loader dialog and one
 * popup dialog. Each dialog is built and shown by a Runnable posted to the UI thread. Popup
 * buttons call back into the overridable onButtonYesClick and onButtonNoClick with the caller's
 * "from" tag, so a subclass can tell which popup was answered. It also has stateless helpers for
 * validation and date formatting, and a transaction-id counter kept in preferences. Subclasses
 * must call super.onCreate before using any helper that reads inflater or preference.
 */
package com.example.fablif_app_12oct;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.CustomViews.CustomDialog;
import com.example.CustomViews.CustomLoader;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.vlink.fablif.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set in initViews, which onCreate calls; null until the base onCreate has run.
     */
    ConnectionDetector mConnectionDetector;
    public LayoutInflater inflater;

    /**
     * Read for the dialog width and read and written by getTxnIdDetail.
     */
    public Preference preference;

    /**
     * Holds the popup currently on screen; each new popup dismisses and replaces it, so only one
     * shows at a time.
     */
    public CustomDialog customDialog;
    /**
     * The loader on screen, or null once hideLoader has run.
     */
    public CustomLoader mLoaderDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Private, so a subclass's own private initViews does not override it; both run, this one
     * first.
     */
    private void initViews() {
        inflater = getLayoutInflater();
        preference = new Preference(getApplicationContext());
        mConnectionDetector = new ConnectionDetector(getApplicationContext());
    }

    /**
     * The Runnable's constructor runs here on the caller's thread, so an existing loader is
     * dismissed before the new one is queued.
     */
    public void showLoader() {
        runOnUiThread(new RunshowLoader(BaseActivity.this));

    }

    public void hideLoader() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mLoaderDialog != null && mLoaderDialog.isShowing()) {
                        mLoaderDialog.dismiss();
                    }
                    // Cleared even when nothing was showing, so the next showLoader always builds
                    // a fresh dialog.
                    mLoaderDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class RunshowLoader implements Runnable {

        /**
         * Runs at construction, not in run(), so an old loader is dismissed immediately rather
         * than when the UI thread reaches the queued task.
         */
        public RunshowLoader(
                Context mContext) {

            if (mLoaderDialog != null && mLoaderDialog.isShowing()) {
                mLoaderDialog.dismiss();
            }
        }

        @Override
        public void run() {

            View view = inflater.inflate(R.layout.activity_custom_loader_activity, null);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // The width comes from the "DEVICE_DISPLAY_WIDTH" preference and falls back to 320
            // when unset. Non-cancelable, so only hideLoader removes it.
            mLoaderDialog = new CustomLoader(BaseActivity.this, view, preference.getIntFromPreference("DEVICE_DISPLAY_WIDTH", 320), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mLoaderDialog.setCancelable(false);
            try {
                if (!mLoaderDialog.isShowing()) {
                    mLoaderDialog.show();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Default Yes hook that does nothing. Subclasses override it and branch on the "from" tag
     * given to showCustomDialog.
     */
    public void onButtonYesClick(String from) {

    }

    /**
     * Default No hook that does nothing; it is only reached when the No button is visible.
     */
    public void onButtonNoClick(String from) {

    }

    // This function is used to show custom Alert Dialog.
    public void showCustomDialog(final Context context, final String strTitle, final String strMessage, final String firstBtnName, final String secondBtnName, final String from, final View.OnClickListener posClickListener) {
        // This overload always makes the popup cancelable; the given listener replaces Yes's default handling.
        RunshowCustomDialogs dialog = new RunshowCustomDialogs(context, strTitle, strMessage, firstBtnName, secondBtnName, from, true);
        // Set after construction because the constructor has no listener parameter; run() reads it
        // later on the UI thread.
        dialog.posClickListener = posClickListener;
        runOnUiThread(dialog);
    }

    /**
     * Holds every argument of one popup request until the UI thread runs it, so showCustomDialog
     * can be called from any thread.
     */
    class RunshowCustomDialogs implements Runnable {

        private String strTitle;

        private String strMessage;

        private String firstBtnName;

        private String secondBtnName;

        private boolean isCancelable = false;

        private String from;

        private View.OnClickListener negClickListener;

        private View.OnClickListener posClickListener;

        public RunshowCustomDialogs(Context context, String strTitle,
                                    String strMessage, String firstBtnName, String secondBtnName, String from, boolean isCancelable
        ) {
            this.strTitle = strTitle;
            this.strMessage = strMessage;
            this.firstBtnName = firstBtnName;
            this.secondBtnName = secondBtnName;
            this.isCancelable = isCancelable;
            // A null tag becomes "" so the Yes and No hooks can call string methods on it without
            // a null check.
            if (from != null) {
                this.from = from;
            } else {
                this.from = "";
            }
        }

        public void run() {

            // Dismisses the previous popup first, since customDialog is overwritten just below and
            // would otherwise lose track of it.
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.dismiss();
            }
            View view = inflater.inflate(R.layout.custom_common_popup,
                    null);

            customDialog = new CustomDialog(BaseActivity.this,
                    view, preference.getIntFromPreference(
                    "DEVICE_DISPLAY_WIDTH", 320),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            customDialog.setCancelable(isCancelable);

            Typeface face=Typeface.createFromAsset(getAssets(), "fonts/avenir_book.ttf");
            TextView tvMessage = (TextView) view.findViewById(R.id.tvMessagePopup);

            final Button btnYes = (Button) view
                    .findViewById(R.id.btnYesPopup);

            final Button btnNo = (Button) view
                    .findViewById(R.id.btnNoPopup);

            tvMessage.setTypeface(face);
            btnYes.setTypeface(face);
            btnNo.setTypeface(face);
            tvMessage.setText("" + strMessage);

            btnYes.setText("" + firstBtnName);

            // A null or empty second label hides No entirely, giving a one-button popup; for
            // example ChangePassActivity passes null to show only "OK".
            if (secondBtnName != null && !secondBtnName.equalsIgnoreCase("")) {
                btnNo.setText("" + secondBtnName);
            } else {
                btnNo.setVisibility(View.GONE);
            }
            // Without a supplied listener, Yes dismisses the popup and then calls onButtonYesClick
            // with the tag. A supplied listener replaces both steps, so it must dismiss the popup
            // itself.
            if (posClickListener == null) {
                btnYes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        customDialog.dismiss();
                        onButtonYesClick(from);
                    }
                });
            } else {
                btnYes.setOnClickListener(posClickListener);
            }

            if (negClickListener == null) {
                btnNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        onButtonNoClick(from);
                    }
                });
            } else {
                btnNo.setOnClickListener(negClickListener);
            }

            try {
                if (!customDialog.isShowing()) {
                    customDialog.show();
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Same as the next overload with isCancelable fixed to true.
     */
    public void showCustomDialog(Context context, String strTitle,
                                 String strMessage, String firstBtnName, String secondBtnName, final String from
    ) {
        runOnUiThread(new RunshowCustomDialogs(context, strTitle, strMessage, firstBtnName, secondBtnName, from, true)

        );
    }
    /**
     * With isCancelable false, back or an outside tap cannot close the popup, so the user must
     * press a button.
     */
    public void showCustomDialog(Context context, String strTitle,
                                 String strMessage, String firstBtnName, String secondBtnName, final String from, boolean isCancelable
    ) {
        runOnUiThread(new RunshowCustomDialogs(context, strTitle, strMessage, firstBtnName, secondBtnName, from, isCancelable)

        );
    }

    // Function to check email pattern
    public boolean emailValidator(final String mailAddress){
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(mailAddress);
        return matcher.matches();
    }

    // This function is to change the given date format in application
    public String convertDateFormat(String strDate){
        System.out.println("covert Date Format : "+strDate);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        // Turns yyyy-MM-dd into a full month name with spaces, for example "2020-03-05" becomes
        // "05 March 2020". The month name follows the device's default locale.
        SimpleDateFormat format2 = new SimpleDateFormat("dd-MMMM-yyyy");

        Date date = null;
        try {
            date = format1.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateString = format2.format( date ).replace("-", " ");
        System.out.println(dateString);
        return dateString;
    }
    /**
     * Reverse of convertDateFormat, for example "05 March 2020" becomes "2020-03-05". Its input
     * needs a month name the default locale can parse.
     */
    public String convertDateFormat1(String strDate){
        System.out.println("covert Date Format : "+strDate);
        SimpleDateFormat format1 = new SimpleDateFormat("dd MMMM yyyy");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");

        Date date = null;
        try {
            date = format1.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateString = format2.format( date );
        System.out.println(dateString);
        return dateString;
    }

    // This function is to match the Date with currant date.
    public String checkDateOfBirth(int dobYear, int dobMonth, int dobDay) {
        String MONTH,DAY;
        // dobMonth is taken as 1-based (January is 1), because it is also fed directly into the
        // MM/dd/yyyy string below.
        if(dobMonth < 9) {
            MONTH = "0"+dobMonth;
        } else {
            MONTH = dobMonth+"";
        }
        if(dobDay < 10) {
            DAY = "0"+dobDay;
        } else {
            DAY = dobDay+"";
        }

        String date1 = null ;
        /*Get current date*/

        Calendar c=Calendar.getInstance();
        int mpYear=c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to match the 1-based dobMonth.
        int mpMonth=c.get(Calendar.MONTH)+1;
        int mpDay=c.get(Calendar.DAY_OF_MONTH);

        String date_new = (dobMonth)+"/"+(dobDay)+"/"+dobYear;

        // Both dates are rebuilt from day, month and year alone, so the comparison is by calendar
        // day and ignores the time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date date1_new = null;
        Date date2 = null;
        try {
            date1_new = sdf.parse(date_new);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            date2 = sdf.parse((mpMonth)+"/"+(mpDay)+"/"+mpYear);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A date after today returns the marker "show_alert". Today or earlier returns the
        // formatted date, for example (1990, 7, 4) becomes "1990-07-04" and then "04 July 1990".
        if(date1_new.after(date2)){
            date1 = "show_alert";
            return date1;
        }else if(date1_new.equals(date2)){
            date1 = convertDateFormat(dobYear+"-"+MONTH+"-"+DAY);
        }
        else{
            date1 = convertDateFormat(dobYear+"-"+MONTH+"-"+DAY);
        }
        return date1;
    }
    // This function is to verify social (Facebook & Google+) login users which are not verified their phone number.
    public String getVerifyDialog(String social_type,String social_mobile){
        String msg = null;
        // The social type is matched case-insensitively against "FB" and "GPLUS", and any other
        // value returns null. A mobile value equal to "11" picks the "update" wording and anything
        // else picks "verify".
        if(social_type.toString().equalsIgnoreCase("FB")){
            if(social_mobile.toString().equalsIgnoreCase("11")){
                msg = "Logged in with Facebook. Please update your mobile number to proceed.";
            }else{
                msg = "Logged in with Facebook. Please verify your mobile number to proceed.";
            }
        }
        else if(social_type.toString().equalsIgnoreCase("GPLUS")){
            if(social_mobile.toString().equalsIgnoreCase("11")){
                msg = "Logged in with Google+. Please update your mobile number to proceed.";
            }else{
                msg = "Logged in with Google+. Please verify your mobile number to proceed.";
            }
        }
        return msg;
    }

    // This Function is to check string is number or not.
    boolean isNumber(String str){
        // True only when the whole string parses as an int. "12a", "" and "3000000000" (over the
        // int range) all give false. A null also gives false, because Integer.parseInt throws
        // NumberFormatException for it.
        boolean isnumeric=true;
        try {
            int i = Integer.parseInt(str);
        } catch(NumberFormatException nfe) {
            isnumeric=false;
        }
    return isnumeric;
    }

    // This is to check mobile number.
    public boolean isValidMobile(String phone) {
        // Uses Android's built-in phone-number pattern, which must match the whole string.
        return Patterns.PHONE.matcher(phone).matches();
    }

    // Function to fetch year from date.
    public static int getYearFromDate(Date dateObj) {
        // Returns -1 for a null date.
        int result = -1;
        if(dateObj!=null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateObj);
            result = cal.get(Calendar.YEAR);
        }
        return result;
    }

    // Function to fetch month from date.
    public static int getMonthFromDate(Date dateObj) {
        int result = -1;
        if(dateObj!=null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateObj);
            result = (cal.get(Calendar.MONTH));
        }
        // Calendar.MONTH is zero-based, so 1 is added: March gives 3. A null date leaves result at
        // -1 and returns 0.
        return result+1;
    }

    // Function to fetch day of month from given date.
    public static int getDateFromDate(Date dateObj) {
        // Returns the day of the month (1 to 31), or -1 for a null date.
        int result = -1;
        if(dateObj!=null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateObj);
            result = (cal.get(Calendar.DAY_OF_MONTH));
        }
        return result;
    }

    // Function to fetch the short month name from the given date
    public String getWeekFromDate(String strDate){
        System.out.println("covert Date Format : "+strDate);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        // Despite the name, "MMM" yields the short month name, for example "2020-03-05" becomes
        // "Mar".
        SimpleDateFormat format2 = new SimpleDateFormat("MMM");
        Date date = null;
        try {
            date = format1.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateString = format2.format( date ).replace("-", " ");
        System.out.println(dateString);
        return dateString;
    }

    // This function is to check whether the given string is valid or not.
    boolean isValidString(String str){
        boolean isString=false ;
        try {
            // Letters and spaces only. Because of "*", the empty string matches. A null throws
            // inside the try and returns false. For example "John Doe" gives true and "J0hn" gives
            // false.
            String pattern= "[a-zA-Z ]*";
            isString = str.matches(pattern);
        } catch(Exception nfe) {
            nfe.printStackTrace();
        }
        return isString;

    }

    // This function is to get the Transaction ID of the transaction
    public String getTxnIdDetail(String txn_id){
        // The first call, with no stored id, saves "fab" + user id + "07", for example "fab4207"
        // when the user id is 42.
        if(preference.getStringFromPreference("txn_id", "").toString().equalsIgnoreCase("")){
            String txn_iddd = "fab"+preference.getStringFromPreference("user_id", "").toString().trim();

            txn_iddd = txn_iddd+"07";
            preference.saveStringInPreference("txn_id", txn_iddd);
            preference.commitPreference();
        }else{
            String txn_idd = preference.getStringFromPreference("txn_id", "").toString().trim();
            // Only the last two characters are read back as the counter, so the user-id part is
            // never parsed.
            if(txn_idd.length()>2) {
                txn_id = txn_idd.substring(txn_idd.length() - 2);
            }else{
                txn_id = txn_idd;
            }
            int test = Integer.parseInt(txn_id);

            // The counter goes up by one and is zero-padded below 10, for example "fab4207" gives
            // 8 and saves "fab4208", while "fab4209" saves "fab4210".
            if(test < 10) {
                test = test + 1;
                String check;
                if(test < 10) {
                    check = "0"+test;
                    check ="fab"+preference.getStringFromPreference("user_id", "") + check;
                } else {
                    check = ""+test;
                    check ="fab"+preference.getStringFromPreference("user_id", "") + check;
                }

                preference.saveStringInPreference("txn_id", check);
                preference.commitPreference();
            }else{
                // From 10 up the number is appended unpadded, so "fab4299" saves "fab42100". The
                // next call reads the last two characters "00" and saves "fab4201".
                test = test + 1;
                String check = "fab"+preference.getStringFromPreference("user_id", "") + test;
                System.out.println("xxxxxx txn id : "+check);
                preference.saveStringInPreference("txn_id", check);
                preference.commitPreference();
            }


        }
        // Always returns null; callers get the new id from the "txn_id" preference.
        return null;
    }


}//class

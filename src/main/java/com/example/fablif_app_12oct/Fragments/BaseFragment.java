package com.example.fablif_app_12oct.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.CustomViews.CustomDialog;
import com.example.CustomViews.CustomLoader;
import com.example.fablif_app_12oct.BaseActivity;
import com.example.fablif_app_12oct.Common.Preference;
import com.vlink.fablif.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Base for the app's fragments, the counterpart of BaseActivity: a loader, the shared one- or
 * two-button popup, and date and input helpers. Subclasses react to popup buttons by overriding
 * onButtonYesClick and onButtonNoClick and checking the "from" tag they passed in.
 * Display dates read "dd MMMM yyyy" ("07 March 2015"); server dates "yyyy-MM-dd".
 */
public class BaseFragment extends Fragment {

    private static final String SERVER_FORMAT = "yyyy-MM-dd";
    private static final String DISPLAY_FORMAT = "dd MMMM yyyy";

    public CustomDialog customDialog;
    public CustomLoader mLoaderDialog;

    public BaseFragment() {
    }

    /**
     * Default does nothing. "from" is the tag given to showCustomDialog, never null.
     */
    public void onButtonYesClick(String from) {
    }

    public void onButtonNoClick(String from) {
    }

    /** Modal loader; may be called from any thread. A second call replaces the first loader. */
    public void showLoader() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoaderDialog != null && mLoaderDialog.isShowing()) {
                    mLoaderDialog.dismiss();
                }
                View view = activity.getLayoutInflater().inflate(R.layout.activity_custom_loader_activity, null);
                mLoaderDialog = new CustomLoader(activity, view, new Preference(activity).getIntFromPreference("DEVICE_DISPLAY_WIDTH", 320), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // Back cannot close the loader; only hideLoader does.
                mLoaderDialog.setCancelable(false);
                try {
                    mLoaderDialog.show();
                } catch (Exception e) {
                }
            }
        });
    }

    public void hideLoader() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mLoaderDialog != null && mLoaderDialog.isShowing()) {
                        mLoaderDialog.dismiss();
                    }
                    mLoaderDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showCustomDialog(Context context, String strTitle, String strMessage, String firstBtnName,
                                 String secondBtnName, String from) {
        showCustomDialog(context, strTitle, strMessage, firstBtnName, secondBtnName, from, true);
    }

    /**
     * Shows the shared popup on the UI thread (so it may be called from doInBackground), replacing
     * any popup already open. A null or empty second label gives a single-button alert.
     */
    public void showCustomDialog(Context context, String strTitle, final String strMessage, final String firstBtnName,
                                 final String secondBtnName, String from, final boolean isCancelable) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final String tag = from != null ? from : "";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                View view = activity.getLayoutInflater().inflate(R.layout.custom_common_popup, null);
                customDialog = new CustomDialog(activity, view,
                        new Preference(activity).getIntFromPreference("DEVICE_DISPLAY_WIDTH", 320),
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                customDialog.setCancelable(isCancelable);

                Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/avenir_book.ttf");
                TextView tvMessage = (TextView) view.findViewById(R.id.tvMessagePopup);
                Button btnYes = (Button) view.findViewById(R.id.btnYesPopup);
                Button btnNo = (Button) view.findViewById(R.id.btnNoPopup);
                tvMessage.setTypeface(face);
                btnYes.setTypeface(face);
                btnNo.setTypeface(face);
                tvMessage.setText("" + strMessage);
                btnYes.setText("" + firstBtnName);
                if (secondBtnName != null && !secondBtnName.equalsIgnoreCase("")) {
                    btnNo.setText("" + secondBtnName);
                } else {
                    btnNo.setVisibility(View.GONE);
                }

                final CustomDialog dialog = customDialog;
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onButtonYesClick(tag);
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onButtonNoClick(tag);
                    }
                });
                try {
                    customDialog.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /** Letters and spaces only; "" also matches, null does not. */
    public boolean isValidString(String str) {
        return str != null && str.matches("[a-zA-Z ]*");
    }

    // ---- dates ----

    private static Date parse(String strDate, String pattern) {
        if (strDate == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(strDate.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Reformats strDate; "" when it does not parse. */
    private static String reformat(String strDate, String from, String to) {
        Date date = parse(strDate, from);
        return date == null ? "" : new SimpleDateFormat(to).format(date);
    }

    private static Date dateOf(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTime();
    }

    private static Date today() {
        Calendar cal = Calendar.getInstance();
        return dateOf(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    /** "2015-03-07" becomes "07 March 2015". */
    public String convertDateFormat(String strDate) {
        return reformat(strDate, SERVER_FORMAT, DISPLAY_FORMAT);
    }

    /** "07 March 2015" becomes "2015-03-07". */
    public String convertDateFormat1(String strDate) {
        return reformat(strDate, DISPLAY_FORMAT, SERVER_FORMAT);
    }

    /** Date header text: "2015-03-07" becomes "07 March 2015"; "" stays "". */
    public String convertDateFormat2(String strDate) {
        return reformat(strDate, SERVER_FORMAT, DISPLAY_FORMAT);
    }

    /** Reverse of convertDateFormat2. */
    public String convertDateFormat6(String strDate) {
        return reformat(strDate, DISPLAY_FORMAT, SERVER_FORMAT);
    }

    /** Reverse of convertDateFormat4/7: display text to server date. */
    public String convertDateFormat5(String strDate) {
        return reformat(strDate, DISPLAY_FORMAT, SERVER_FORMAT);
    }

    /**
     * month is 1-12. Returns the display text, or "show_alert" when the date is before today.
     */
    public String convertDateFormat4(int year, int month, int day) {
        Date date = dateOf(year, month, day);
        if (date.before(today())) {
            return "show_alert";
        }
        return new SimpleDateFormat(DISPLAY_FORMAT).format(date);
    }

    /**
     * month is 1-12. Returns the display text, or "show_alert" when the date is before the start
     * date (a server date; the start date itself is allowed).
     */
    public String convertDateFormat7(int year, int month, int day, String startDate) {
        Date date = dateOf(year, month, day);
        Date start = parse(startDate, SERVER_FORMAT);
        if (start != null && date.before(start)) {
            return "show_alert";
        }
        return new SimpleDateFormat(DISPLAY_FORMAT).format(date);
    }

    /**
     * month is 1-12. Returns "show_alert" when the user would be under 13, else the display text.
     */
    public String checkDateOfBirth(int dobYear, int dobMonth, int dobDay) {
        Calendar limit = Calendar.getInstance();
        limit.setTime(today());
        limit.add(Calendar.YEAR, -13);
        Date dob = dateOf(dobYear, dobMonth, dobDay);
        if (dob.after(limit.getTime())) {
            return "show_alert";
        }
        return new SimpleDateFormat(DISPLAY_FORMAT).format(dob);
    }

    /** "1990-05-17" becomes {1990, 5, 17}. */
    public int[] getSeperationFromDOB(String strDate) {
        String[] parts = strDate.trim().split("-");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    /** Whole days from fromDate to toDate (both "yyyy-MM-dd"); negative when toDate is earlier. */
    public int getDifferenceOfDay(String fromDate, String toDate) {
        Date from = parse(fromDate, SERVER_FORMAT);
        Date to = parse(toDate, SERVER_FORMAT);
        if (from == null || to == null) {
            return 0;
        }
        return (int) Math.round((to.getTime() - from.getTime()) / (24.0 * 60 * 60 * 1000));
    }

    public String minusOneDay(String strDate) {
        return addDays(strDate, -1);
    }

    public String plusOneDay(String strDate) {
        return addDays(strDate, 1);
    }

    private String addDays(String strDate, int days) {
        Date date = parse(strDate, SERVER_FORMAT);
        if (date == null) {
            return strDate;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return new SimpleDateFormat(SERVER_FORMAT).format(cal.getTime());
    }

    /**
     * True when the day before strDate is still in range: users may go back at most five days,
     * to the "last_access_date" SplashActivity stores (today - 5).
     */
    public boolean checkPreviousDate(String strDate) {
        Date date = parse(strDate, SERVER_FORMAT);
        if (date == null || getActivity() == null) {
            return false;
        }
        Date lowest = parse(new Preference(getActivity()).getStringFromPreference("last_access_date", ""), SERVER_FORMAT);
        if (lowest == null) {
            lowest = parse(addDays(new SimpleDateFormat(SERVER_FORMAT).format(today()), -5), SERVER_FORMAT);
        }
        return date.after(lowest);
    }

    /** True when strDate is before today, so the next day is not in the future. */
    public boolean checkNextDate(String strDate) {
        Date date = parse(strDate, SERVER_FORMAT);
        return date != null && date.before(today());
    }

    /** Index of value in array, compared as numbers where both are numbers ("0.5" = "0.50"); 0 if absent. */
    public int getArrayIndex(String value, String[] array) {
        if (value == null) {
            return 0;
        }
        for (int i = 0; i < array.length; i++) {
            try {
                if (Double.parseDouble(array[i].trim()) == Double.parseDouble(value.trim())) {
                    return i;
                }
            } catch (NumberFormatException e) {
                if (array[i].trim().equalsIgnoreCase(value.trim())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * The time code for a time span, from R.array.time_plan_list ("CODE - Span"): "Breakfast"
     * gives "BF". An unknown span is returned as it is.
     */
    public String convertTimeSpan(String timeSpan) {
        String[] items = getResources().getStringArray(R.array.time_plan_list);
        for (String item : items) {
            String[] parts = item.split("-");
            if (parts.length > 1 && parts[1].trim().equalsIgnoreCase(timeSpan.trim())) {
                return parts[0].trim();
            }
        }
        return timeSpan;
    }

    // The same as BaseActivity's, which the fragments call unqualified.
    public static int getYearFromDate(Date dateObj) {
        return BaseActivity.getYearFromDate(dateObj);
    }

    /** 1-12; a null date gives 0. */
    public static int getMonthFromDate(Date dateObj) {
        return BaseActivity.getMonthFromDate(dateObj);
    }

    public static int getDateFromDate(Date dateObj) {
        return BaseActivity.getDateFromDate(dateObj);
    }

    /** Weekday abbreviation of a "yyyy-MM-dd" date: "2024-05-13" gives "Mon". */
    public String getWeekFromDate(String strDate) {
        return reformat(strDate, SERVER_FORMAT, "EEE");
    }

    // ---- images ----

    /**
     * Writes a down-sampled JPEG copy (still at least reqWidth x reqHeight) of the image at path
     * to the cache and returns its path; returns path itself when the image cannot be read.
     */
    public String decodeFileSize(String path, int reqWidth, int reqHeight) {
        if (path == null || getActivity() == null) {
            return path;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int scale = 1;
        while (bounds.outWidth / (scale * 2) >= reqWidth && bounds.outHeight / (scale * 2) >= reqHeight) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File out = new File(getActivity().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}

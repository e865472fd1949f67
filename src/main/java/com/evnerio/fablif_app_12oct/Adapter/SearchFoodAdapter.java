/*
 * Suggests foods while the user types. performFiltering passes the typed text to findItems, which
 * starts GetSearchTask and waits for its vector. publishResults then puts that vector into
 * resultList and notifies the list. getView shows each result's search_title in a text row.
 * resultList is built on the filter's worker thread and assigned on the UI thread, always as a
 * whole new vector.
 */
package com.evnerio.fablif_app_12oct.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.example.fablif_app_12oct.BL.FabLifBL;
import com.example.fablif_app_12oct.Dao.FoodSearchDao;
import com.vlink.fablif.R;

import java.util.Vector;
import java.util.concurrent.ExecutionException;

public class SearchFoodAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    /**
     * The list starts empty so that getCount and getView have nothing to show until a filter pass
     * with results is published.
     */
    private Vector<FoodSearchDao> resultList = new Vector<FoodSearchDao>();

    public SearchFoodAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public FoodSearchDao getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they point to different foods after each published search.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when the list has none to recycle. The title and font are set
        // again on each bind, so a reused row never shows an old title.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.profile_spinner_text, parent, false);
        }
        Typeface face = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/avenir_book.ttf");
        TextView tvSearchItem = ((TextView) convertView.findViewById(R.id.text1));
                tvSearchItem.setText(getItem(position).search_title);
                tvSearchItem.setTypeface(face);
        return convertView;
    }



    private static final int MAX_RESULTS = 10;

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            // This runs off the UI thread. With a null constraint, nothing is searched and count
            // stays 0.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    System.out.println("xxxx input text : "+constraint);
                    Vector<FoodSearchDao> mVecSearchDao = findItems(mContext, constraint.toString());

                    filterResults.values = mVecSearchDao;
                    filterResults.count = mVecSearchDao.size();
                }
                return filterResults;
            }

            // This runs on the UI thread. Results with a count above 0 replace resultList and
            // trigger a redraw. A count of 0 leaves the previous list in place and invalidates the
            // data set.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    resultList = (Vector<FoodSearchDao>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }};
        return filter;
    }

    // Waits on the filter's worker thread for the search task's result
    private Vector<FoodSearchDao> findItems(Context context, String searchText) {
        Vector<FoodSearchDao> mVecSearchDao = new Vector<>();
        try {
            // get() blocks the calling filter thread until doInBackground finishes. If it is
            // interrupted or the task throws, the empty vector is returned and the filter
            // publishes 0 results.
            mVecSearchDao = new GetSearchTask().execute(searchText).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return mVecSearchDao;
    }

    /**
     * Its result is read by the blocking get() in findItems; onPostExecute adds nothing.
     */
    public class GetSearchTask extends AsyncTask<String, String, Vector<FoodSearchDao> > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Vector<FoodSearchDao> doInBackground(String... params) {
            // Logs the word that was sent to the search.
            System.out.println("xxxx input word : "+params[0]);
            Vector<FoodSearchDao>  mVecSearchDao = new Vector<>();
            // The word and the fixed second argument "d" go to FabLifBL.getAlgoData. The vector it
            // returns is the task's result, which get() in findItems receives.
            mVecSearchDao = new FabLifBL().getAlgoData(params[0], "d");

            return mVecSearchDao;
        }

        @Override
        protected void onPostExecute(Vector<FoodSearchDao> mVecSearchDao) {
            super.onPostExecute(mVecSearchDao);
        }
    }

}

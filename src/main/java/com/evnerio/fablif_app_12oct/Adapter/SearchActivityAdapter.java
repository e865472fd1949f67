/*
 * Feeds a search box's drop-down list. The Filter's performFiltering passes the typed text to
 * findItems, which runs GetSearchTask and blocks until it has the result. publishResults then puts
 * that vector into resultList and notifies the list. getView shows each result's search_title in a
 * recycled text row. resultList is filled on the filter's worker thread and handed over on the UI
 * thread, where it is replaced and never edited in place.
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

public class SearchActivityAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    /**
     * The list starts empty, so getCount returns 0 before the first filter pass has finished.
     */
    private Vector<FoodSearchDao> resultList = new Vector<FoodSearchDao>();

    public SearchActivityAdapter(Context context) {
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
        // The position serves as the id, so ids change whenever a new result list is published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled, and its text and font are set on every
        // bind.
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

            // This runs on the Filter's worker thread. A null constraint leaves count at 0 and
            // values at null, which publishResults treats as having no results.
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

            // This runs on the UI thread. A count above 0 replaces resultList and redraws the
            // list. A count of 0 keeps the old resultList, and notifyDataSetInvalidated tells
            // observers that the data is no longer valid.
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
            // execute() queues the task, and get() blocks until doInBackground returns. If the
            // wait is interrupted or the task fails, the stack trace is printed and the empty
            // vector made above is returned, so the filter reports 0 results.
            mVecSearchDao = new GetSearchTask().execute(searchText).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return mVecSearchDao;
    }

    /**
     * Only doInBackground does any work. Its result reaches the adapter through the get() call in
     * findItems, and onPostExecute adds nothing.
     */
    public class GetSearchTask extends AsyncTask<String, String, Vector<FoodSearchDao> > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Vector<FoodSearchDao> doInBackground(String... params) {
            Vector<FoodSearchDao>  mVecSearchDao = new Vector<>();
            // The typed text and the fixed second argument "a" go to FabLifBL.getAlgoData. The
            // vector it returns becomes the task's result and replaces the empty one made just
            // above.
            mVecSearchDao = new FabLifBL().getAlgoData(params[0], "a");

            return mVecSearchDao;
        }

        @Override
        protected void onPostExecute(Vector<FoodSearchDao> mVecSearchDao) {
            super.onPostExecute(mVecSearchDao);
        }
    }

}

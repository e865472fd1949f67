/*
 * Shows leaderboard entries as rows of a list view. The adapter gives the list view the size of
 * its vector and its items, and getView fills one row for each position. Row views are recycled,
 * so getView sets every text, the background colour and the font on each call, not only when it
 * inflates a new row. addMoreItems swaps in a new vector and asks the list to redraw.
 */
package com.evnerio.fablif_app_12oct.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fablif_app_12oct.Dao.LeaderboardDao;
import com.vlink.fablif.R;

import java.util.Vector;

public class MyLeaderBoardAdapter extends BaseAdapter {

    Context mContext;
    /**
     * This is the list that getCount, getItem and getView read, and addMoreItems replaces it as a
     * whole.
     */
    Vector<LeaderboardDao> vecLeaderBoardDao;

    public MyLeaderBoardAdapter(Context applicationContext, Vector<LeaderboardDao> vecLeaderBoardDao) {
        this.mContext = applicationContext;
        this.vecLeaderBoardDao = vecLeaderBoardDao;
    }

    /**
     * The new vector replaces the reference and nothing is appended, so callers must pass the full
     * list to show. notifyDataSetChanged makes the list view ask for the count again and rebind
     * the rows it shows.
     */
    public void addMoreItems(Vector<LeaderboardDao> items) {
        this.vecLeaderBoardDao = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return vecLeaderBoardDao.size();
    }

    @Override
    public LeaderboardDao getItem(int position) {
        return vecLeaderBoardDao.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different entry after the vector is
        // swapped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaderboardDao leader = getItem(position);

        // A new row is inflated only when there is no recycled one. Passing false for attachToRoot
        // leaves it to the list view to add the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.leaderboard_list_items, parent, false);
        }
        LinearLayout llLeadData = (LinearLayout) convertView.findViewById(R.id.llLeaderBoardData);
        TextView tvUserNamee = (TextView) convertView.findViewById(R.id.tvUserNamee);
        TextView tvYourScore = (TextView) convertView.findViewById(R.id.tvYourScore);
        TextView tvYourScoreVal = (TextView) convertView.findViewById(R.id.tvYourScoreVal);
        TextView tvYourRank = (TextView) convertView.findViewById(R.id.tvYourRank);
        TextView tvYourRankVal = (TextView) convertView.findViewById(R.id.tvYourRankValue);


        // Row shading alternates: positions 0, 2 and 4 get white, and 1, 3 and 5 get the gray
        // colour. It is set on every bind because a recycled row may still have the other colour.
        if (position % 2 == 0) {
            llLeadData.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            llLeadData.setBackgroundColor(mContext.getResources().getColor(R.color.leaderboard_gray));
        }

        // The font is loaded from assets on every bind and set on all five text views.
        Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/avenir_book.ttf");
        tvUserNamee.setTypeface(face);
        tvYourRank.setTypeface(face);
        tvYourRankVal.setTypeface(face);
        tvYourScore.setTypeface(face);
        tvYourScoreVal.setTypeface(face);

        tvUserNamee.setText(leader.firstname);
        if (leader.rank.toString().length() > 0) {
            tvYourRankVal.setText(leader.rank);
        } else {
            tvYourRankVal.setText(leader.rank);
        }
        // An empty score is shown as it is. For a decimal, the pattern removes trailing zeros and
        // any dot left at the end, so "12.50" becomes "12.5" and "12.00" becomes "12".
        if (leader.current_score.toString().length() > 0) {
            // Trailing zeros are only trimmed from decimal scores, so "100" stays "100"
            tvYourScoreVal.setText(leader.current_score.contains(".")
                    ? leader.current_score.replaceAll("\\.*0*$", "")
                    : leader.current_score);

        } else {
            tvYourScoreVal.setText(leader.current_score);
        }

        return convertView;
    }
}

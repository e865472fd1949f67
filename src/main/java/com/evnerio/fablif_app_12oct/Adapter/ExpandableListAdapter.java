/*
 * Supplies an expandable list in which each question is a group row and its answers are the child
 * rows. Groups follow the order of the questions vector, and a group's children are found by
 * looking up that same question object in the answers map. Both row kinds reuse the recycled view
 * when there is one, or else inflate a layout whose root is cast to TextView, and then set the
 * shared font and the text. The vector and map are kept by reference, so later changes to them
 * show in the list.
 */
package com.evnerio.fablif_app_12oct.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.fablif_app_12oct.Dao.AnswerDao;
import com.example.fablif_app_12oct.Dao.QuestionDao;
import com.vlink.fablif.R;

import java.util.Map;
import java.util.Vector;

/**
 * FAQ list: each question is a group and its answers are the children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Used for its layout inflater when building rows and for its assets when loading the font.
     */
    private Activity context;
    private Vector<QuestionDao> questions;
    /**
     * The keys must be the very question objects held in questions, or at least equal to them,
     * because each child lookup passes questions.get(groupPosition) as the key.
     */
    private Map<QuestionDao, Vector<AnswerDao>> answers;
    private Typeface face;

    public ExpandableListAdapter(Activity context, Vector<QuestionDao> questions,
                                 Map<QuestionDao, Vector<AnswerDao>> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
        // Loaded once per adapter and applied to every row, so no row reloads the font asset.
        face = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_book.ttf");
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A question with no entry in the map reports 0 children instead of throwing.
        Vector<AnswerDao> children = answers.get(questions.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public QuestionDao getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public AnswerDao getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this has no null check; the list only asks for children below
        // getChildrenCount, which is 0 for a question that has no map entry.
        return answers.get(questions.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups. hasStableIds returning false
        // tells the list not to rely on them staying the same.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.faq_question_item, parent, false);
        }
        // The cast holds only while the root of faq_question_item is a TextView; the same applies
        // to faq_answer_item in getChildView.
        TextView tvQuestion = (TextView) convertView;
        tvQuestion.setTypeface(face);
        tvQuestion.setText(getGroup(groupPosition).question);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.faq_answer_item, parent, false);
        }
        TextView tvAnswer = (TextView) convertView;
        tvAnswer.setTypeface(face);
        tvAnswer.setText(getChild(groupPosition, childPosition).answer);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers are read-only rows, so tapping them selects nothing.
        return false;
    }
}

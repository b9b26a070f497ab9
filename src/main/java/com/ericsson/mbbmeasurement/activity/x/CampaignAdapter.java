/*
 * Feeds an expandable list with a campaign's actions: groupTitles gives the groups in order and is
 * the key into groupedActions for each group's rows. Each row shows the action label and a mark
 * chosen from runningActionId and finishedTimes. Every setter calls notifyDataSetChanged so the
 * list redraws with the new state. Rows use the platform's two-line item layout and are not
 * selectable.
 */
package com.ericsson.mbbmeasurement.activity.x;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A campaign's actions for the details screen: one group per action type or media provider, one
 * row per action with its mark, running or finished.
 */
public class CampaignAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Every title must be a key of groupedActions with a non-null list, because getChildrenCount
     * and getChild look each title up directly.
     */
    private List<String> groupTitles;
    private HashMap<String, List<TestCampaignActionConfiguration>> groupedActions;
    /**
     * -1 stands for no running action; it matches a row only if some action has that id.
     */
    private int runningActionId = -1;
    /**
     * Action id to the id of its latest measurement; a null value means not finished.
     */
    private Map<Integer, Long> finishedTimes = new HashMap<>();

    public CampaignAdapter(Context context, List<String> groupTitles,
                           HashMap<String, List<TestCampaignActionConfiguration>> groupedActions) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.groupedActions = groupedActions;
    }

    public void setGroupTitles(List<String> groupTitles) {
        this.groupTitles = groupTitles;
        notifyDataSetChanged();
    }

    public void setGroupedActions(HashMap<String, List<TestCampaignActionConfiguration>> groupedActions) {
        this.groupedActions = groupedActions;
        notifyDataSetChanged();
    }

    public void setRunningActionId(int runningActionId) {
        this.runningActionId = runningActionId;
        notifyDataSetChanged();
    }

    /**
     * The adapter keeps the caller's map itself, so a later clearFinishedTimes also empties that
     * map.
     */
    public void setFinishedTimes(Map<Integer, Long> finishedTimes) {
        this.finishedTimes = finishedTimes;
        notifyDataSetChanged();
    }

    public void clearFinishedTimes() {
        finishedTimes.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupedActions.get(groupTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupedActions.get(groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the action ids, while group ids are just positions, and hasStableIds
        // reports false.
        return ((TestCampaignActionConfiguration) getChild(groupPosition, childPosition)).getActionId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its text is rewritten.
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) v.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        TestCampaignActionConfiguration action = (TestCampaignActionConfiguration) getChild(groupPosition, childPosition);
        ((TextView) v.findViewById(android.R.id.text1)).setText(context.getString(R.string.test_campaign_action, action.getActionId()));
        // The mark starts empty because a recycled row still holds the previous row's text.
        // Running wins over finished, so action 4 that is running and also has a measurement id in
        // finishedTimes shows the running string.
        String mark = "";
        if (action.getActionId() == runningActionId) {
            mark = context.getString(R.string.test_campaign_action_running);
        } else if (finishedTimes.get(action.getActionId()) != null) {
            mark = context.getString(R.string.test_campaign_action_finished);
        }
        ((TextView) v.findViewById(android.R.id.text2)).setText(mark);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows report themselves as not selectable, so no child can be selected.
        return false;
    }
}

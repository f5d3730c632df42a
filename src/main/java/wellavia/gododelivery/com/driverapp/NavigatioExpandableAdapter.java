/*
 * Feeds a list of Group objects, each with its Child items, to an expandable list in the
 * navigation drawer. The caller's list is held by reference, so changes to it show once the
 * adapter is told to refresh. Group and child ids are simply their positions.
 */
package wellavia.gododelivery.com.driverapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import wellavia.gododelivery.com.driverapp.gettersetters.Child;
import wellavia.gododelivery.com.driverapp.gettersetters.Group;

/**
 * The drawer's expandable list: a row per group with its icon and name, a row per child.
 */
public class NavigatioExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<Group> groups;

    public NavigatioExpandableAdapter(Context context, ArrayList<Group> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws IndexOutOfBoundsException for a position past either list.
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Child child = (Child) getChild(groupPosition, childPosition);
        // Reuses a recycled row when one is given and inflates a new one only when none is
        // supplied.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_child_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.child_name)).setText(child.getName());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Group group = (Group) getGroup(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.group_name)).setText(group.getName());
        ((ImageView) convertView.findViewById(R.id.group_image)).setImageResource(group.getImage());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list's child-click listener.
        return true;
    }
}

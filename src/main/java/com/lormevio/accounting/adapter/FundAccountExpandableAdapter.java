/*
 * Feeds an expandable list of fund accounts. Each top-level account is a group, and its
 * sub-accounts are the children found in a map under that group's position. setData replaces both
 * collections at once. The map keys must be group indices, not account ids, because every lookup
 * uses groupPosition. Group rows show an icon, the name, the children's names joined by "、" and an
 * up or down indicator, with dividers adjusted for the first, last and expanded group; child rows
 * show an icon and a name.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.ui.JZImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundAccountExpandableAdapter extends BaseExpandableListAdapter {
    private List<FundAccount> accounts = new ArrayList<>();
    /**
     * Keyed by group position; a group with no entry has no children.
     */
    private Map<Integer, List<FundAccount>> childAccounts = new HashMap<>();

    private final Context context;

    public FundAccountExpandableAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<FundAccount> accounts, Map<Integer, List<FundAccount>> childAccounts) {
        this.accounts.clear();
        this.childAccounts.clear();
        this.accounts.addAll(accounts);
        this.childAccounts.putAll(childAccounts);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it show only
     * after the list is notified.
     */
    public List<FundAccount> getAccounts() {
        return accounts;
    }

    public Map<Integer, List<FundAccount>> getChildAccounts() {
        return childAccounts;
    }

    @Override
    public int getGroupCount() {
        return accounts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<FundAccount> children = childAccounts.get(groupPosition);
        // A group missing from the map has zero children instead of causing an error.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return accounts.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<FundAccount> children = childAccounts.get(groupPosition);
        // Returns null for a group with no entry; a childPosition past the end of the list throws.
        return children == null ? null : children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds returns false, so the list does not rely on them
        // staying the same across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Example: group 2, child 5 gives 2*100+5+1 = 206. Ids stay distinct across groups only
        // while each group has at most 100 children.
        return groupPosition * 100 + childPosition + 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row keeps its old visibility and text, so every field below is set again on
        // each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_top_parent_fund, parent, false);
        }
        FundAccount account = accounts.get(groupPosition);
        JZImageView iv_jz_icon = convertView.findViewById(R.id.fund_ic);
        TextView fund_name = convertView.findViewById(R.id.fund_name);
        TextView childrenView = convertView.findViewById(R.id.tv_children);
        ImageView indicator = convertView.findViewById(R.id.indicator);
        View bottomDiv = convertView.findViewById(R.id.bottom_div);
        View topDiv = convertView.findViewById(R.id.top_div);
        String colorIcon = account.getColorIcon();
        iv_jz_icon.setImageState(new JZImageView.ImageStateBuilder()
                .imageName(colorIcon));
        fund_name.setText(account.getAccountName());
        // Default dividers: the bottom one is hidden under the last group and the top one is shown
        // only above the first.
        bottomDiv.setVisibility(groupPosition == getGroupCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        topDiv.setVisibility(groupPosition == 0 ? View.VISIBLE : View.INVISIBLE);
        // An expanded group hides its bottom divider because its children follow directly below
        // it; a collapsed group shows it again, except for the last group.
        if (isExpanded) {
            bottomDiv.setVisibility(View.INVISIBLE);
            indicator.setImageResource(R.drawable.ic_triangle_up);
        } else {
            if (groupPosition != getGroupCount() - 1) {
                bottomDiv.setVisibility(View.VISIBLE);
            }
            indicator.setImageResource(R.drawable.ic_triangle_down);
        }
        List<FundAccount> children = childAccounts.get(groupPosition);
        // Join example: children "A" and "B" build "A、B、", and the substring drops the final
        // separator to give "A、B".
        if (children != null && children.size() > 0) {
            childrenView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (FundAccount child : children) {
                sb.append(child.getAccountName() + "、");
            }
            childrenView.setText(sb.substring(0, sb.length() - 1));
            indicator.setVisibility(View.VISIBLE);
        } else {
            // With no children the indicator is hidden too, since there is nothing to expand.
            childrenView.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_secondary_parent_fund, parent, false);
        }
        JZImageView iv_jz_icon = convertView.findViewById(R.id.fund_ic);
        TextView fund_name = convertView.findViewById(R.id.fund_name);
        // The list is used without a null check, so this relies on the list view asking only for
        // children within getChildrenCount.
        List<FundAccount> children = childAccounts.get(groupPosition);
        FundAccount account = children.get(childPosition);
        iv_jz_icon.setImageName(account.getColorIcon());
        fund_name.setText(account.getAccountName());
        // The divider is removed under the last child so it does not double the group's own
        // divider.
        convertView.findViewById(R.id.bottom_div)
                .setVisibility(childPosition == children.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

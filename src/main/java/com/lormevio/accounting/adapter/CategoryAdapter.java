/*
 * Shows a list of category groups followed by one extra trailing row. Each group row shows the
 * group's name and count, and tapping it opens a management screen for that group, passing the
 * main and sub type stored by setData. setData replaces the list and both types together, so
 * clicks always use the types that came with the current data. getItemViewType returns 0 for
 * positions inside the list and 1 for the single position after it, and view creation and binding
 * both branch on that value.
 */
package com.lormevio.accounting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.CategoryGroup;
import com.lormevio.accounting.jz.chargeCategory.CategoryManageActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    private final Context context;

    /**
     * The adapter's own list: setData copies the caller's items into it, so later edits to the
     * caller's list have no effect until setData is called again.
     */
    private List<CategoryGroup> categories = new ArrayList<>();

    /**
     * Set only by setData and passed unchanged to the management screen on click; both stay 0
     * until setData is first called.
     */
    private int mainType;
    private int subType;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CategoryGroup> categories, int mainType, int subType) {
        this.mainType = mainType;
        this.subType = subType;
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_parent_category, parent, false);
            final ParentCategoryViewHolder holder = new ParentCategoryViewHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the holder is reused for
                    // different rows; during layout changes it can be -1, and the upper bound also
                    // keeps the trailing row out.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition < 0 || adapterPosition >= categories.size()) {
                        return;
                    }
                    CategoryGroup categoryGroup = categories.get(adapterPosition);
                    String id = categoryGroup.getId();
                    String name = categoryGroup.getName();
                    context.startActivity(CategoryManageActivity.getStartIntent(context, id, name, mainType, subType));
                }
            });
            return holder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_category_explain, parent, false);
            // The trailing row binds no data, so a plain anonymous holder is enough.
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The trailing row sits at index categories.size(), so returning here keeps categories.get
        // from throwing.
        if (getItemViewType(position) == 1) {
            return;
        }
        // The label is the name with the count in full-width parentheses, e.g. name "Food" and
        // count 3 give "Food（3）".
        CategoryGroup categoryGroup = categories.get(position);
        ((ParentCategoryViewHolder) holder).nameView.setText(categoryGroup.getName() + "（" + categoryGroup.getCount() + "）");
    }

    @Override
    public int getItemCount() {
        // Always one more than the group count; an empty list still shows the trailing row, so the
        // count is 1.
        return categories.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 groups, positions 0 to 2 give type 0 and position 3 gives type 1.
        if (position >= 0 && position < categories.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    static class ParentCategoryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public ParentCategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}

package com.lormevio.accounting.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.lormevio.accounting.ui.recyclerview.BaseRecyclerAdapter;

/**
 * A recycler list whose rows can be tapped: the listener gets the row's item and position.
 */
public abstract class ItemAdapter<T> extends BaseRecyclerAdapter<T> {

    public interface ItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    private ItemClickListener<T> itemClickListener;

    public ItemAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(getItem(position), position);
                }
            }
        });
    }
}

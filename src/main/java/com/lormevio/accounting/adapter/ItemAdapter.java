/*
 * Extends the shared recycler adapter so that every bound row sends its taps to one optional
 * listener. The listener gets the item that getItem returns for the row's current adapter
 * position, along with that position.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lormevio.accounting.ui.recyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * A recycler list whose rows can be tapped: the listener gets the row's item and position.
 */
public abstract class ItemAdapter<T> extends BaseRecyclerAdapter<T> {

    public interface ItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    /**
     * Null until setOnItemClickListener is called. Taps are ignored while it is null.
     */
    private ItemClickListener<T> itemClickListener;

    public ItemAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The base adapter binds the row first, then a fresh click listener replaces any that a
        // recycled view still holds.
        super.onBindViewHolder(holder, position, payloads);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, because
                // the row may have moved since. NO_POSITION, for a row being removed or not yet
                // laid out, is ignored.
                int at = holder.getAdapterPosition();
                if (itemClickListener != null && at != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(getItem(at), at);
                }
            }
        });
    }
}

/*
 * Generic RecyclerView adapter that owns the item list, leaving subclasses to supply a layout id
 * and bind callbacks. RecyclerView's create and bind calls are forwarded to createItemViewHolder,
 * bindViewHolder and bindViewHolderWithPayloads. These look up the item by position and call
 * bindItem, or bindItemWithPayloads when payloads are present. An optional listener receives row
 * taps, resolved through the holder's current adapter position at tap time.
 */
package com.belnorex.yyad.inner;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter<E> extends RecyclerView.Adapter {

    /**
     * Callers change the list only through applyItems, so every change is followed by
     * notifyDataSetChanged.
     */
    private final List<E> items = new ArrayList<>();
    private OnItemClickListener<E> listener;
    protected Context context;

    public SimpleListAdapter(Context context){
        this.context = context;
    }

    private boolean isValidPosition(int position) {
        return position >= 0 && position < this.items.size();
    }

    @LayoutRes
    public abstract int getItemLayoutId(int viewType);

    /**
     * The click handler is attached here only if a listener was set before the holder was created.
     * bindViewHolder attaches it again on each bind, so a listener set later still reaches rows
     * once they are rebound.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        final ItemViewHolder holder = new ItemViewHolder(view);
        if(listener!=null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // getAdapterPosition returns -1 while the holder is being removed, and the
                    // range check filters that out.
                    int position = holder.getAdapterPosition();
                    if (position >= 0 && position < items.size() && listener != null) {
                        final E item = items.get(position);
                        listener.onItemClick(item,position);
                    }
                }
            });
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener<E> listener) {
        this.listener = listener;
    }

    public void bindViewHolder(final ItemViewHolder holder, final int position) {
        // Out-of-range positions and null items are skipped without binding.
        if (!isValidPosition(position)) {
            return;
        }
        final E item = this.items.get(position);
        if (item == null) {
            return;
        }
        this.bindItem(holder, item,position);

        if(listener!=null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position >= 0 && position < items.size() && listener != null) {
                        final E item = items.get(position);
                        listener.onItemClick(item,position);
                    }
                }
            });
    }

    public void bindViewHolderWithPayloads(@NonNull final ItemViewHolder holder, final int position,@NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise the subclass receives the payloads
        // and decides what to update.
        if(payloads.isEmpty())
            bindViewHolder(holder,position);
        else {
            final E item = this.items.get(position);
            if (item == null) {
                return;
            }
            this.bindItemWithPayloads(holder, item,position, payloads);
        }
    }

    public abstract void bindItem(ItemViewHolder holder, final E item, int position);

    /**
     * Does nothing by default, so a payload update on a subclass that does not override this
     * leaves the row as it was.
     */
    public void bindItemWithPayloads(ItemViewHolder holder,final E item,int position, List<Object> payloads){

    }

    public void updateItems(List<E> items, boolean append) {
        applyItems(items, append);
    }


    public boolean isEmpty() {
        return isNullOrEmpty(this.items);
    }

    public boolean isNullOrEmpty(List<E> items) {
        return items == null || items.isEmpty();
    }

    /**
     * Null or empty input returns without any change, so this cannot clear the list. With append
     * false the existing items are replaced; with append true the new ones follow them, so 3 items
     * plus 2 appended gives 5.
     */
    public void applyItems(List<E> items, boolean append) {
        if (isNullOrEmpty(items)) {
            return;
        }
        if (!append && !isNullOrEmpty(this.items)) {
            this.items.clear();
        }
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder)holder,position);
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindViewHolderWithPayloads((ItemViewHolder)holder,position,payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }
    public interface OnItemClickListener<E>{
        void onItemClick(E item, int position);
    }

}

/*
 * Keeps its own list of the books' AccountBook objects plus one last row for adding, and marks the
 * selected book by id, not by position. Taps, selectById and selectAt don't set selectedId; they
 * only post an event, and the mark moves only when select, clearSelection or setData sets it.
 * Manage-mode button taps go to a BooksActionListener; update and remove find a book by its id and
 * refresh only that row.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.BooksItem;
import com.lormevio.accounting.db.AccountBook;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.event.BooksEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.ui.JZImageView;
import com.lormevio.accounting.utils.AmountFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal or the shared books of the drawer, then a cell that adds one. A tap selects a
 * book, a long press starts the manage mode (1), whose buttons edit, copy, delete or move a
 * book; both go to the main screen as {@link BooksEvent}s (6 select, 3 add, 4 manage).
 */
public class BooksAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private static final int TYPE_BOOK = 0;
    private static final int TYPE_ADD = 1;

    private final Context context;
    /**
     * Sent in every event posted and used to hide the copy button for shared books.
     */
    private final boolean isShare;
    private final List<AccountBook> books = new ArrayList<>();
    private String selectedId;
    private int mode;
    private BooksActionListener listener;

    /**
     * The RecyclerView argument is not kept.
     */
    public BooksAdapter(RecyclerView recyclerView, Context context, boolean isShare) {
        this.context = context;
        this.isShare = isShare;
    }

    public void setBooksActionListener(BooksActionListener listener) {
        this.listener = listener;
    }

    /** The books of the list; the user's current book shows as selected. */
    public void setData(List<BooksItem> items, boolean keepSelection) {
        books.clear();
        // Only each item's book is kept; the other fields of BooksItem are dropped.
        for (BooksItem item : items) {
            books.add(item.book);
        }
        User user = JZApp.getCurrentUser();
        // With keepSelection, or with no user or no user extra, selectedId stays as it was;
        // otherwise it takes the user's current book id from getBooksType.
        if (!keepSelection && user != null && user.getUserExtra() != null) {
            selectedId = user.getBooksType();
        }
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    /** 0 normal, 1 manage. */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /** Selects the book with the id as a tap does; false when the list has none. */
    public boolean selectById(String booksId) {
        // The first book whose id equals the argument wins; a null argument matches none.
        for (AccountBook book : books) {
            if (book.getBooksId().equals(booksId)) {
                post(book);
                return true;
            }
        }
        return false;
    }

    /** Selects the book at the position as a tap does. */
    public void selectAt(int position) {
        // Out-of-range positions, -1 and the add cell's position included, do nothing.
        if (position >= 0 && position < books.size()) {
            post(books.get(position));
        }
    }

    /** Shows the book as selected. */
    public void select(AccountBook book) {
        selectedId = book.getBooksId();
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedId = null;
        notifyDataSetChanged();
    }

    /** Shows the book's new state. */
    public void update(AccountBook book) {
        int index = indexOf(book);
        // A book not in the list is ignored, and only that book's row redraws.
        if (index >= 0) {
            books.set(index, book);
            notifyItemChanged(index);
        }
    }

    public void remove(AccountBook book) {
        int index = indexOf(book);
        if (index >= 0) {
            books.remove(index);
            // notifyItemRemoved shifts the later rows and the add cell; their click listeners are
            // unaffected because they hold the book, not a position.
            notifyItemRemoved(index);
        }
    }

    private int indexOf(AccountBook book) {
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).getBooksId().equals(book.getBooksId())) {
                return i;
            }
        }
        return -1;
    }

    private void post(AccountBook book) {
        book.setOperationType(0); // the main screen selects a book of operation type 0; the stored sync state stays
        // 6 is the select code; the operation type was set on the list's own AccountBook object,
        // which is the same reference posted here.
        JZApp.getAppStatus().post(new BooksEvent(book, 6, isShare, false));
    }

    @Override
    public int getItemCount() {
        // One more than the books, for the add cell; an empty list still shows that cell at
        // position 0.
        return books.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < books.size() ? TYPE_BOOK : TYPE_ADD;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(
                viewType == TYPE_BOOK ? R.layout.item_book : R.layout.item_book_add, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The add cell only posts event 3 with no book and binds nothing else.
        if (position == books.size()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JZApp.getAppStatus().post(new BooksEvent(null, 3, isShare, false));
                }
            });
            return;
        }
        final AccountBook book = books.get(position);
        holder.setText(R.id.tv_book_name, book.getName());
        String[] icons = context.getResources().getStringArray(R.array.bookParentIcon);
        // A parent type outside the icon array, for example 7 with five icons, or -1, falls back
        // to icon 0.
        int parentType = book.getParentType() >= 0 && book.getParentType() < icons.length ? book.getParentType() : 0;
        JZImageView icon = holder.getView(R.id.iv_book);
        icon.setImageName(icons[parentType]);
        // Only the first comma-separated part of the colour is used, so "a,b" gives "a"; a null
        // colour is passed on as an empty string.
        icon.setImageColor(AmountFormatter.parseColor(book.getColor() == null ? "" : book.getColor().split(",")[0]));
        // Compared by the book's id, so a null selectedId shows no book as selected.
        holder.getView(R.id.iv_selected).setVisibility(book.getBooksId().equals(selectedId) ? View.VISIBLE : View.GONE);
        holder.getView(R.id.book_actions).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In manage mode a tap does nothing; only the action buttons react.
                if (mode == 0) {
                    post(book);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // setMode redraws every row to show the action buttons before event 4 tells the
                // main screen that manage mode has started.
                setMode(1);
                JZApp.getAppStatus().post(new BooksEvent(null, 4, isShare, true));
                return true;
            }
        });
        View.OnClickListener action = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the buttons do nothing.
                if (listener == null) {
                    return;
                }
                if (v.getId() == R.id.btn_book_edit) {
                    listener.onEdit(book);
                } else if (v.getId() == R.id.btn_book_copy) {
                    listener.onCopy(book);
                } else if (v.getId() == R.id.btn_book_delete) {
                    listener.onDelete(book);
                } else {
                    listener.onMigrate(book);
                }
            }
        };
        // The listeners are set again on every bind because a recycled holder may now show another
        // book.
        for (int id : new int[]{R.id.btn_book_edit, R.id.btn_book_copy, R.id.btn_book_delete, R.id.btn_book_migrate}) {
            holder.getView(id).setOnClickListener(action);
        }
        // Copy is hidden for shared books and shown for personal ones.
        holder.getView(R.id.btn_book_copy).setVisibility(isShare ? View.GONE : View.VISIBLE);
    }

    /**
     * Receives the action-button taps with the row's book; the buttons are visible only in mode 1.
     */
    public interface BooksActionListener {
        void onEdit(AccountBook book);

        void onCopy(AccountBook book);

        void onDelete(AccountBook book);

        void onMigrate(AccountBook book);
    }
}

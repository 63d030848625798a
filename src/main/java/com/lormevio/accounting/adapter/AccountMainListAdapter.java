package com.lormevio.accounting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.ChargeItemData;
import com.lormevio.accounting.data.ChargeListItem;
import com.lormevio.accounting.data.RecordData;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.ui.JZImageView;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.DateFormats;
import com.lormevio.accounting.utils.LoadMoreHelper;

import java.util.Date;
import java.util.List;

/**
 * The account list: each day with its income and spending, then its charges. A tapped charge is
 * posted as {@link RecordData} (to edit it); reaching the end asks the listener for more; the
 * record just added or edited is highlighted.
 */
public class AccountMainListAdapter extends BaseListAdapter<ChargeListItem> {

    private static final int HIGHLIGHT = 0xFFFFF3D6;
    private LoadMoreHelper.Listener listener;
    private boolean loadMoreEnabled;
    private boolean showEmpty;
    private int highlightAdd = -1;
    private int highlightEdit = -1;

    public AccountMainListAdapter(Context context) {
        super(context);
    }

    public void setListener(LoadMoreHelper.Listener listener) {
        this.listener = listener;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /** A row saying there are no records while the list is empty. */
    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
        notifyDataSetChanged();
    }

    public void setHighlightAdd(int position) {
        highlightAdd = position;
    }

    public void setHighlightEdit(int position) {
        highlightEdit = position;
    }

    public void showAddAnim(int position) {
        highlightAdd = position;
        notifyDataSetChanged();
    }

    public void showEditAnim(int position) {
        highlightEdit = position;
        notifyDataSetChanged();
    }

    /** The row highlighted as just added or edited; -1 when none. */
    public int getHeaderPosition() {
        return highlightAdd >= 0 ? highlightAdd : highlightEdit;
    }

    /** Draws the highlighted row again. */
    public void refreshPending() {
        notifyDataSetChanged();
    }

    /** The day of the last row; null while empty. */
    public Date getLastDate() {
        List<ChargeListItem> items = getData();
        return items.isEmpty() ? null : items.get(items.size() - 1).date;
    }

    /** The row of the charge; -1 when it isn't loaded. */
    public int indexOfCharge(UserCharge charge) {
        List<ChargeListItem> items = getData();
        for (int i = 0; i < items.size(); i++) {
            ChargeItemData data = items.get(i).chargeData;
            if (data != null && data.getId().equals(charge.getChargeId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return getData().isEmpty() && showEmpty ? 1 : getData().size();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getData().isEmpty() ? 2 : getItem(position).type == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getData().isEmpty()) {
            TextView empty = convertView != null ? (TextView) convertView : new TextView(getContext());
            empty.setText("暂无记录");
            return empty;
        }
        ChargeListItem item = getItem(position);
        if (item.type == 0) {
            View view = convertView != null ? convertView : getInflater().inflate(R.layout.item_charge_day, parent, false);
            ViewFinder.<TextView>find(view, R.id.tv_day).setText(DateFormats.dayFormat().format(item.date));
            ViewFinder.<TextView>find(view, R.id.tv_day_sum).setText("收入 " + AmountFormatter.formatMoney(item.income)
                    + "  支出 " + AmountFormatter.formatMoney(item.spending));
            view.setOnClickListener(null);
            return end(position, view);
        }
        View view = convertView != null ? convertView : getInflater().inflate(R.layout.item_charge, parent, false);
        final ChargeItemData charge = item.chargeData;
        ViewFinder.<JZImageView>find(view, R.id.iv_bill).setImageName(charge.getIcon());
        ViewFinder.<TextView>find(view, R.id.tv_bill_name).setText(charge.getBillName());
        ViewFinder.<TextView>find(view, R.id.tv_memo).setText(charge.getMemo());
        ViewFinder.<TextView>find(view, R.id.tv_money).setText((item.type == 1 ? "+" : "-") + AmountFormatter.formatMoney(charge.getMoney()));
        view.setBackgroundColor(position == highlightAdd || position == highlightEdit ? HIGHLIGHT : 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JZApp.getAppStatus().post(new RecordData(charge));
            }
        });
        return end(position, view);
    }

    /** At the last row the listener is asked once for the next page; it enables loading again when one came. */
    private View end(int position, View view) {
        if (position == getData().size() - 1 && loadMoreEnabled && listener != null) {
            loadMoreEnabled = false;
            listener.loadMore();
        }
        return view;
    }
}

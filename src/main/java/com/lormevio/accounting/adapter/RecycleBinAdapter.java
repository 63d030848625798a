/*
 * Shows the recycle bin as a list of deleted charges, fund accounts, account books and wishes, one
 * row per RecycleBinItem, grouped under date headings. In normal mode, tapping a row expands it to
 * show restore and delete buttons, and only one row is expanded at a time. In selection mode,
 * tapping a row toggles its recycle-bin rid in a set and posts SelectionChangedEvent. Restore and
 * delete run through the recycle-bin service on a worker thread and update the list on the main
 * thread. setData clears both the expansion and the selection, because both refer to the data
 * being replaced.
 */
package com.lormevio.accounting.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.RecycleBinItem;
import com.lormevio.accounting.db.BooksType;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.UserBillType;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.db.Wish;
import com.lormevio.accounting.e.PromptDialog;
import com.lormevio.accounting.event.BooksRefreshEvent;
import com.lormevio.accounting.event.SelectionChangedEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.SupportUsActivity;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.ui.JZImageView;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.Analytics;
import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.utils.StringUtils;
import com.lormevio.accounting.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RecycleBinAdapter extends BaseListAdapter<RecycleBinItem> {

    // the dialog after a restore is shown only once per process
    private static boolean restoredDialogShown;

    /**
     * Position of the expanded row, or -1 when no row is expanded; it is used only outside
     * selection mode.
     */
    private int selectedPosition = -1;
    private boolean selectionMode;
    /**
     * Selection is kept by rid rather than by position, so a checked item stays checked across
     * notifyDataSetChanged redraws.
     */
    private Set<String> selectedRids = new HashSet<>();
    private Logger logger = new Logger();
    /**
     * Maps a book parent-type code to its short label plus the "账本" suffix; the constructor fills
     * it and bindText reads it for type-2 rows.
     */
    private SparseArray<String> parentTypeNames = new SparseArray<>();
    private int iconPadding;
    /**
     * Computed once in the constructor, so a row shows the "今天" label only if its date text equals
     * the day the adapter was created.
     */
    private String today;

    public RecycleBinAdapter(Context context) {
        super(context);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        today = format.format(new Date());
        iconPadding = context.getResources().getDimensionPixelOffset(R.dimen.bt_image_padding);
        int[] parentTypes = context.getResources().getIntArray(R.array.booksTypeName_short_parentType);
        String[] parentTypeNamesArray = context.getResources().getStringArray(R.array.booksTypeName_short);
        // The two resource arrays are paired by index: parentTypes[i] gets the label
        // parentTypeNamesArray[i]. The loop runs over parentTypes, so the string array must be at
        // least that long.
        for (int i = 0; i < parentTypes.length; i++) {
            parentTypeNames.put(parentTypes[i], parentTypeNamesArray[i] + "账本");
        }
    }

    @Override
    public void setData(List<RecycleBinItem> payloads, boolean more) {
        // Drop the old selection and the open row before the list changes, so rids from earlier
        // data do not stay in getSelectedRids and no other item opens at that position.
        selectedRids.clear();
        selectedPosition = -1;
        super.setData(payloads, more);
    }

    /**
     * Only redraws the rows; selectedRids and selectedPosition are kept, so earlier picks and the
     * expanded row come back when the mode is switched again.
     */
    public void setSelectionMode(boolean selection) {
        this.selectionMode = selection;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Read-only view backed by the live set, so a holder of it sees later toggles and clears.
     */
    public Collection<String> getSelectedRids() {
        return Collections.unmodifiableCollection(selectedRids);
    }

    /**
     * Does nothing outside selection mode, so a stale selection made earlier stays until setData
     * or selection mode runs this again.
     */
    public void clearSelection() {
        if (!selectionMode) {
            return;
        }
        selectedRids.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_recycle_item, parent, false);
        }
        final RecycleBinItem item = getData().get(position);
        JZImageView icon = ViewFinder.find(convertView, R.id.recycle_icon);
        TextView title = ViewFinder.find(convertView, R.id.recycle_title);
        TextView memo = ViewFinder.find(convertView, R.id.recycle_memo);
        View arrow = ViewFinder.find(convertView, R.id.recycle_arrow);
        View checkbox = ViewFinder.find(convertView, R.id.recycle_check);
        View items = ViewFinder.find(convertView, R.id.recycle_extra_btn);
        View restore = ViewFinder.find(convertView, R.id.recycle_restore);
        View delete = ViewFinder.find(convertView, R.id.recycle_delete);

        // The date heading, icon and text are bound for every row before the mode-dependent views,
        // so recycled views never keep the previous item's content.
        bindDate(position, convertView);
        bindIcon(item, icon);
        bindText(item, title, memo);

        if (selectionMode) {
            arrow.setVisibility(View.GONE);
            checkbox.setVisibility(View.VISIBLE);
            items.setVisibility(View.GONE);
            // Marks the checkbox from the rid set; the drawable uses the "skin_color_text_third"
            // colour when checked and "skin_color_text_second" when not.
            boolean checked = selectedRids.contains(item.getRecycleBin().getRid());
            GradientDrawable dw = new GradientDrawable();
            dw.setColor(com.skin.loader.SkinManager.getInstance().getResourceManager().getColor(checked ? "skin_color_text_third" : "skin_color_text_second"));
            dw.setShape(GradientDrawable.OVAL);
            checkbox.setBackgroundDrawable(dw);
            // The listener is replaced on every bind, so a recycled view always toggles the item
            // now shown in it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rid = item.getRecycleBin().getRid();
                    if (selectedRids.contains(rid)) {
                        selectedRids.remove(rid);
                    } else {
                        selectedRids.add(rid);
                    }
                    JZApp.getAppStatus().post(new SelectionChangedEvent());
                    notifyDataSetChanged();
                }
            });
        } else {
            arrow.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.GONE);
            // A row is expanded only when its position equals selectedPosition, and the arrow is
            // turned 180 degrees to point up.
            boolean expanded = selectedPosition == position;
            items.setVisibility(expanded ? View.VISIBLE : View.GONE);
            // The restore and delete listeners are attached only to the expanded row, because the
            // button bar is hidden on all other rows.
            if (expanded) {
                arrow.setRotation(180f);
                restore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.onEvent(getContext(), "Recycle_restore_click", "回收站-点击还原");
                        restoreItem(item);
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(item);
                    }
                });
            } else {
                arrow.setRotation(0f);
            }
            // Tapping toggles the expansion. For example, with selectedPosition 3, tapping row 3
            // sets it to -1 and collapses the row, while tapping row 5 sets it to 5, which
            // collapses row 3 and opens row 5.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPosition == position) {
                        selectedPosition = -1;
                    } else {
                        selectedPosition = position;
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Restores one item by rid; the Integer result of restoreOne is not read. On success the row
     * is removed, a sync is scheduled, the books are refreshed for the current user, and the
     * one-time dialog is shown; on failure only a log and a toast follow.
     */
    private void restoreItem(final RecycleBinItem item) {
        DataManager.getInstance().getRecycleBinService().restoreOne(getContext(), item.getRecycleBin().getRid())
                .compose(JZApp.<Integer>workerToMain())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {

                    @Override
                    public void accept(Integer integer) throws Exception {
                        Analytics.onEvent(getContext(), "Recycle_restore_success", "回收站-还原成功");
                        ToastUtils.makeText(getContext().getApplicationContext(), "恢复成功", Toast.LENGTH_SHORT).show();
                        // selectedPosition is reset after removing the item because every later
                        // row moves up one place, so the old index would now expand a different
                        // item.
                        getData().remove(item);
                        selectedPosition = -1;
                        notifyDataSetChanged();
                        JZApp.scheduleSync();
                        JZApp.getAppStatus().post(new BooksRefreshEvent(JZApp.requireUser()));
                        showRestoredDialog();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable e) throws Exception {
                        logger.d("restore recycleBin item failed!", e);
                        ToastUtils.makeText(getContext().getApplicationContext(), "恢复出错", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The item is deleted only when the confirm button of the PromptDialog is pressed; dismissing
     * the dialog leaves the item in the bin.
     */
    private void confirmDelete(final RecycleBinItem item) {
        Analytics.onEvent(getContext(), "recycle_shfit_del", "回收站-点击彻底删除");
        new PromptDialog(getContext()).setConfirm(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(getContext(), "recycle_dialog_delete", "回收站-点击验证码中删除");
                deleteItem(item);
            }
        }).show();
    }

    /**
     * Permanently removes the item by passing a one-element rid array for the current user; on
     * success the item is dropped locally and the expansion is reset, for the same index-shift
     * reason as in restoreItem.
     */
    private void deleteItem(final RecycleBinItem item) {
        DataManager.getInstance().getRecycleBinService().removeRecycleBinItems(getContext(), JZApp.getCurrentUserId(), new String[]{item.getRecycleBin().getRid()})
                .compose(JZApp.<Integer>workerToMain())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {

                    @Override
                    public void accept(Integer integer) throws Exception {
                        Analytics.onEvent(getContext(), "recycle_delete_success", "回收站-删除成功");
                        getData().remove(item);
                        selectedPosition = -1;
                        notifyDataSetChanged();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable e) throws Exception {
                        logger.d("deleteRecycleBinRecord item failed!", e);
                        ToastUtils.makeText(getContext().getApplicationContext(), "删除出错", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A date heading is shown only on the first row of each run of equal date texts; the following
     * rows of the run show a thin divider instead. For example, rows dated A, A, B give a heading
     * on row 0, a divider on row 1, and a gap plus a B heading on row 2.
     */
    private void bindDate(int position, View convertView) {
        RecycleBinItem item = getData().get(position);
        View divider = ViewFinder.find(convertView, R.id.recycle_divider);
        View dividerGap = ViewFinder.find(convertView, R.id.recycle_divider_gap);
        TextView dateView = ViewFinder.find(convertView, R.id.recycle_date);
        String date = item.getAddDateText();
        if (today.equals(date)) {
            date = "今天";
        }
        if (position > 0) {
            RecycleBinItem previous = getData().get(position - 1);
            // The comparison uses the raw date text, not the "今天" label, and only looks at the
            // neighbouring row, so groups form only from adjacent items.
            if (previous.getAddDateText().equals(item.getAddDateText())) {
                divider.setVisibility(View.VISIBLE);
                dividerGap.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
            } else {
                dividerGap.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                dateView.setText(date);
            }
        } else {
            // Here position is 0, so the gap above the first row is hidden while its heading is
            // still shown.
            dividerGap.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            dateView.setText(date);
        }
    }

    /**
     * Chooses the icon by recycle-bin type: 0 is a charge, 1 a fund account, 2 an account book, 3
     * a wish. Every branch sets the padding again because row views are reused. For any other type
     * the icon is left as the recycled view had it.
     */
    private void bindIcon(RecycleBinItem item, JZImageView icon) {
        switch (item.getRecycleBin().getType()) {
            case 0:
                UserBillType ubt = item.getCharge().getUserBillType();
                // Color.parseColor throws IllegalArgumentException when the bill type's colour
                // string is not a valid colour. The same colour is used for both the image and the
                // tint.
                int color = Color.parseColor(ubt.getColor());
                icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                icon.setImageState(new JZImageView.ImageStateBuilder()
                        .imageName(ubt.getIcon())
                        .imageColor(color)
                        .tintColor(color));
                break;
            case 1:
                FundAccount fa = item.getFundAccount();
                icon.setPadding(0, 0, 0, 0);
                // When a fund account has no colour icon, the name is built as "color_" plus its
                // plain icon name.
                if (StringUtils.isEmpty(fa.getColorIcon())) {
                    icon.setImageState(new JZImageView.ImageStateBuilder().imageName("color_" + fa.getIcon()));
                } else {
                    icon.setImageState(new JZImageView.ImageStateBuilder().imageName(fa.getColorIcon()));
                }
                break;
            case 2:
                BooksType bt = item.getBooksType();
                String[] parentTypes = getContext().getResources().getStringArray(R.array.bookParentIcon);
                int iconColor = Color.BLACK;
                // A book colour may hold several values separated by commas, and only the first is
                // used; an empty colour keeps the icon black.
                if (!TextUtils.isEmpty(bt.getColor())) {
                    if (bt.getColor().contains(",")) {
                        iconColor = AmountFormatter.parseColor(bt.getColor().split(",")[0]);
                    } else {
                        iconColor = AmountFormatter.parseColor(bt.getColor());
                    }
                }
                icon.setPadding(0, 0, 0, 0);
                // The parent type is used directly as an index into the bookParentIcon array, so
                // it must lie within that array's bounds.
                icon.setImageState(new JZImageView.ImageStateBuilder()
                        .imageName(parentTypes[bt.getParentType()])
                        .tintColor(iconColor));
                break;
            case 3:
                icon.setPadding(0, 0, 0, 0);
                icon.setImageResource(R.drawable.ic_wish_def);
                break;
        }
    }

    /**
     * Builds the title and the memo line for each type, joining the memo parts with "  |  "; types
     * outside 0..3 leave both texts from the previous binding.
     */
    private void bindText(RecycleBinItem item, TextView title, TextView memo) {
        switch (item.getRecycleBin().getType()) {
            case 0:
                UserCharge uc = item.getCharge();
                title.setText(uc.getUserBillType().getName() + "-" + AmountFormatter.formatMoney(uc.getMoney()));
                StringBuilder builder = new StringBuilder();
                // Example memo: the book name "X" of a shared book plus the account "Y" gives
                // "X(共享)  |  Y", followed by member names and the quoted memo when those parts
                // apply.
                if (!TextUtils.isEmpty(item.getBooksName())) {
                    builder.append(item.getBooksName()).append("(").append(item.isShareBooks() ? "共享" : "个人").append(")").append("  |  ");
                }
                builder.append(uc.getFundAccount().getAccountName());
                // Member names are added only for a charge whose bill id is non-null and at least
                // 4 characters long.
                if (uc.getBillId() != null && uc.getBillId().length() >= 4) {
                    builder.append("  |  ").append(item.getMemberNames());
                }
                if (!TextUtils.isEmpty(uc.getMemo())) {
                    builder.append("  |  ").append("\"").append(uc.getMemo()).append("\"");
                }
                memo.setText(builder);
                break;
            case 1:
                title.setText(item.getFundAccount().getAccountName());
                builder = new StringBuilder();
                // A fund-account row shows its charge count, then a tag for each of loans,
                // recurring entries and reminders whose count is above zero.
                builder.append(item.getChargeCount()).append("条流水");
                if (item.getLoanCount() > 0) {
                    builder.append("  |  ").append("借贷");
                }
                if (item.getAutoConfigCount() > 0) {
                    builder.append("  |  ").append("周期记账");
                }
                if (item.getRemindCount() > 0) {
                    builder.append("  |  ").append("提醒");
                }
                memo.setText(builder);
                break;
            case 2:
                title.setText(item.getBooksType().getName());
                builder = new StringBuilder();
                // Type-2 rows start with the parent-type label from parentTypeNames, then the
                // charge count and the recurring-entry and budget tags.
                builder.append(parentTypeNames.get(item.getBooksType().getParentType()));
                builder.append("  |  ").append(item.getChargeCount()).append("条流水");
                if (item.getAutoConfigCount() > 0) {
                    builder.append("  |  ").append("周期记账");
                }
                if (item.getBudgetCount() > 0) {
                    builder.append("  |  ").append("预算");
                }
                memo.setText(builder);
                break;
            case 3:
                Wish wish = item.getWish();
                title.setText(wish.getWishName());
                // A wish row shows its target amount next to the saved amount, which comes from
                // the item rather than from the Wish record.
                double save = item.getWishMoney();
                memo.setText("目标：" + AmountFormatter.formatMoney(wish.getWishMoney()) + "  |  " + "已存：" + AmountFormatter.formatMoney(save));
                break;
        }
    }

    /**
     * The flag is static, so the dialog appears after the first successful restore in the process
     * only, whichever adapter instance makes it.
     */
    private void showRestoredDialog() {
        if (restoredDialogShown) {
            return;
        }
        // The flag is set before the dialog is built, so a second restore finishing while the
        // dialog is still open cannot show it again.
        restoredDialogShown = true;
        Dialog dialog = new Dialog(getContext(), R.style.dialog2);
        dialog.setContentView(R.layout.view_after_data_restored);
        dialog.findViewById(R.id.reward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(getContext(), "recycle_after_reward", "回收站-打赏");
                getContext().startActivity(new Intent(getContext(), SupportUsActivity.class));
            }
        });
        dialog.show();
    }

}

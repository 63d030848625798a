/*
 * Lets the user pick one stored backup by date and returns it to the calling activity as a result.
 * On creation it fetches the backup list and groups the entries into datesByDay, keyed by the
 * first ten characters of each entry's time. It then gives the picker the date range and the list
 * of days that have backups. A picked date is formatted with the same day format and looked up in
 * that map: one backup finishes at once, and several open a dialog to choose from. Each exit goes
 * through finishWithPicked, which sets RESULT_OK with or without the picked time and id.
 */
package com.lormevio.accounting.jz.vip;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.ItemAdapter;
import com.lormevio.accounting.adapter.ItemViewHolder;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.BackupList;
import com.lormevio.accounting.ui.VipRecoverDatePicker;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.DateFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VipDataRecoverDatePickActivity extends BaseActivity {

    /**
     * Both extras are set only when an entry was picked, so a caller that gets RESULT_OK without
     * them received no backup.
     */
    public static final String RES_PICKED_DATE = "RES_PICKED_DATE";
    public static final String RES_PICKED_ID = "RES_PICKED_ID";

    private VipRecoverDatePicker datePicker;

    /**
     * Filled only after a successful load, so a tap before then finds nothing and is ignored.
     */
    private Map<String, List<BackupList.BackupEntry>> datesByDay = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_data_recover_date);
        // initViews has to run before loadAvailableDates, because the response handler writes to
        // datePicker.
        initViews();
        loadAvailableDates();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        datePicker = findViewById(R.id.date_picker);

        datePicker.setOnDatePickerListener(new VipRecoverDatePicker.OnDatePickerListener() {
            @Override
            public void onDatePicked(@NonNull Date date) {
                // Forwards to the outer method by qualified name, since the listener method has
                // the same name and signature.
                VipDataRecoverDatePickActivity.this.onDatePicked(date);
            }
        });
    }

    private void loadAvailableDates() {
        // The progress indicator is hidden again in both the success and the error consumer.
        showProgress();

        addDisposable(JZApp.getApiService()
                .getBackupList()
                .compose(JZApp.<ApiResponse<BackupList>>workerToMain())
                .subscribe(new Consumer<ApiResponse<BackupList>>() {
                    @Override
                    public void accept(ApiResponse<BackupList> response) throws Exception {
                        hideProgress();
                        // A failed response or an empty list closes the screen with an empty
                        // result instead of leaving an empty picker open.
                        if (!response.isSuccess()) {
                            showToast("获取备份列表失败！code=" + response.getCode() + "; desc=" + response.getDesc() + ";");
                            finishWithPicked(null);
                            return;
                        }
                        List<BackupList.BackupEntry> entryList =
                                response.getResult() == null ? null : response.getResult().getList();
                        if (entryList == null || entryList.size() == 0) {
                            showToast("暂无已备份数据");
                            finishWithPicked(null);
                            return;
                        }

                        // Built in a local map and copied into the field only after the picker has
                        // its range, so the field never holds a half-filled grouping.
                        Map<String, List<BackupList.BackupEntry>> datesByDay = new HashMap<>();
                        List<String> days = new ArrayList<>();

                        for (BackupList.BackupEntry entry : entryList) {
                            // The day key must equal what DateFormats.dayFormat() produces for a
                            // Date, or onDatePicked will never find the entry. A day seen for the
                            // first time is appended to days, so days has no duplicates and keeps
                            // the order of first appearance.
                            String day = entry.getTime().substring(0, 10);
                            List<BackupList.BackupEntry> entries = datesByDay.get(day);
                            if (entries == null) {
                                entries = new ArrayList<>(4);
                                datesByDay.put(day, entries);
                                days.add(day);
                            }
                            entries.add(entry);
                        }
                        // The range comes from the first and last entries, so the list is read as
                        // being in ascending time order. DateFormat.parse reads from the start of
                        // the text, so only the leading day part has to match the format.
                        Date minDate = DateFormats.dayFormat().parse(entryList.get(0).getTime());
                        Date maxDate = DateFormats.dayFormat().parse(entryList.get(entryList.size() - 1).getTime());
                        datePicker.setDateMsg(minDate, maxDate, days);
                        VipDataRecoverDatePickActivity.this.datesByDay.clear();
                        VipDataRecoverDatePickActivity.this.datesByDay.putAll(datesByDay);


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a request error the progress is hidden and the failure logged. The
                        // screen stays open with no selectable day.
                        hideProgress();
                        logger.d("loadAvailableDates failed!", throwable);
                    }
                }));

    }

    /**
     * Marks the days in the range that have charges. Each day string loses its hyphens and becomes
     * an integer key, so a yyyy-MM-dd string becomes the eight-digit number yyyyMMdd. Any other
     * non-digit character makes Integer.valueOf throw inside map, which ends the stream.
     */
    private void loadDayCharges(Date minDate, Date maxDate) {
        String minDay = DateFormats.dayFormat().format(minDate);
        String maxDay = DateFormats.dayFormat().format(maxDate);
        addDisposable(DataManager.getInstance().getChargeService()
                .getChargeDays(this, JZApp.getCurrentUserId(), minDay, maxDay)
                .map(new Function<List<String>, SparseBooleanArray>() {
                    @Override
                    public SparseBooleanArray apply(List<String> dayStrings) throws Exception {
                        SparseBooleanArray result = new SparseBooleanArray(dayStrings.size());
                        for (String dayString : dayStrings) {
                            result.put(Integer.valueOf(dayString.replace("-", "")), true);
                        }
                        return result;
                    }
                })
                .compose(JZApp.<SparseBooleanArray>workerToMain())
                .subscribe(new Consumer<SparseBooleanArray>() {
                    @Override
                    public void accept(SparseBooleanArray dayMap) throws Exception {
                        datePicker.setDayCharges(dayMap);
                    }
                }));
    }

    private void onDatePicked(@NonNull Date date) {
        String day = DateFormats.dayFormat().format(date);
        List<BackupList.BackupEntry> entries = datesByDay.get(day);
        // A day without backups is logged and ignored, so the screen stays open.
        if (entries == null || entries.size() == 0) {
            logger.d("select unclickable date!!!");
            return;
        }
        if (entries.size() == 1) {
            finishWithPicked(entries.get(0));
        } else {
            showDateBackupsDialog(entries);
        }
    }

    private void showDateBackupsDialog(final List<BackupList.BackupEntry> entries) {
        final Dialog dialog = new Dialog(this, R.style.dialog2);
        dialog.setContentView(R.layout.view_data_restore_dates);
        // All entries in the list share the same day key, so the first one supplies the title's
        // day.
        String dayTime = entries.get(0).getTime().substring(0, 10);
        ((TextView) dialog.findViewById(R.id.dates_title)).setText(String.format(Locale.getDefault(),
                "%s有%d条备份", dayTime, entries.size()));
        RecyclerView dates = dialog.findViewById(R.id.dates);
        dates.setLayoutManager(new LinearLayoutManager(this));
        final ItemAdapter<BackupList.BackupEntry> adapter = new ItemAdapter<BackupList.BackupEntry>(this) {
            @Override
            public void convert(ItemViewHolder holder, BackupList.BackupEntry item, int position) {
                holder.setText(R.id.dates_title, item.getTime());
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.view_data_restore_dates_item;
            }
        };
        // The dialog is dismissed before finishing so it does not outlive the activity's window.
        adapter.setOnItemClickListener(new ItemAdapter.ItemClickListener<BackupList.BackupEntry>() {
            @Override
            public void onItemClick(BackupList.BackupEntry data, int pos) {
                dialog.dismiss();
                finishWithPicked(data);
            }
        });
        // The cap is 46 dp per row times the row count, so three backups give 138 dp converted to
        // pixels. The check is posted so that it reads the height after layout, and it only
        // shrinks a list that came out taller than its rows need.
        final int maxHeight = AmountFormatter.dpToPx(this, 46f) * entries.size();
        dates.post(new Runnable() {
            @Override
            public void run() {
                if (dates.getHeight() > maxHeight) {
                    ViewGroup.LayoutParams lps = dates.getLayoutParams();
                    lps.height = maxHeight;
                    dates.setLayoutParams(lps);
                }
            }
        });
        adapter.setData(entries);
        dates.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Always reports RESULT_OK. A null entry gives an intent with no extras.
     */
    private void finishWithPicked(BackupList.BackupEntry entry) {
        Intent data = new Intent();
        if (entry != null) {
            data.putExtra(RES_PICKED_DATE, entry.getTime());
            data.putExtra(RES_PICKED_ID, entry.getId());
        }
        setResult(RESULT_OK, data);
        finish();
    }


}

/*
 * Lists the user's recycle bin items and offers a multi-select mode whose ticked rows are removed
 * together after a confirm dialog. Selection mode and the selected ids live in the
 * RecycleBinAdapter; the activity mirrors them on two text views. Those views are refreshed on
 * every SelectionChangedEvent from the app bus and after each mode switch. Every successful load,
 * including the one after a delete, leaves selection mode and clears the ticks.
 */
package com.lormevio.accounting.jz.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.RecycleBinAdapter;
import com.lormevio.accounting.data.RecycleBinItem;
import com.lormevio.accounting.e.PromptDialog;
import com.lormevio.accounting.event.SelectionChangedEvent;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.service.DataManager;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The user's recycle bin. A row opens to restore or delete it; in the selection mode the rows
 * ticked are deleted for good together.
 */
public class RecycleBinActivity extends BaseActivity implements View.OnClickListener {

    private RecycleBinAdapter adapter;
    private TextView selectView;
    private TextView deleteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin);
        adapter = new RecycleBinAdapter(this);
        ListView list = findViewById(R.id.recycle_list);
        // ListView shows this view in place of the rows whenever the adapter has no items.
        list.setEmptyView(findViewById(R.id.recycle_empty));
        list.setAdapter(adapter);
        selectView = findViewById(R.id.recycle_select);
        deleteView = findViewById(R.id.recycle_delete_selected);
        // Only these two ids reach onClick, so any click that is not on the select button is a
        // click on the delete button.
        setClickListeners(new int[]{R.id.recycle_select, R.id.recycle_delete_selected});
        // Any SelectionChangedEvent on the app bus updates the delete button from the adapter's
        // current state.
        addDisposable(JZApp.getAppStatus().toObservable(SelectionChangedEvent.class).subscribe(new Consumer<SelectionChangedEvent>() {
            @Override
            public void accept(SelectionChangedEvent event) {
                showSelection();
            }
        }));
        load();
    }

    private void load() {
        addDisposable(DataManager.getInstance().getRecycleBinService().loadRecycleBinItems(this, JZApp.getCurrentUserId())
                .compose(JZApp.<List<RecycleBinItem>>workerToMain())
                .subscribe(new Consumer<List<RecycleBinItem>>() {
                    @Override
                    public void accept(List<RecycleBinItem> items) {
                        adapter.setData(items, false);
                        // Runs after the new data is set, so selected ids from before the reload
                        // are dropped.
                        setSelectionMode(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        logger.error("loading the recycle bin failed", e);
                        showToast("加载出错");
                    }
                }));
    }

    private void setSelectionMode(boolean on) {
        // The selection is cleared on every switch, in either direction, so each new mode starts
        // with nothing ticked.
        adapter.clearSelection();
        adapter.setSelectionMode(on);
        selectView.setText(on ? "取消" : "多选");
        showSelection();
    }

    private void showSelection() {
        // The delete button is hidden outside selection mode, disabled at zero and labelled with
        // the count. For example, three ticked rows give a visible, enabled button showing (3).
        int count = adapter.getSelectedRids().size();
        deleteView.setVisibility(adapter.isSelectionMode() ? View.VISIBLE : View.GONE);
        deleteView.setEnabled(count > 0);
        deleteView.setText("彻底删除(" + count + ")");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recycle_select) {
            setSelectionMode(!adapter.isSelectionMode());
            return;
        }
        // Nothing is removed until the dialog is confirmed. The delete button is disabled with no
        // ticks, so this runs only with at least one id selected.
        new PromptDialog(this).setConfirm("彻底删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        }).show();
    }

    private void deleteSelected() {
        // The ids are copied into an array when the delete is confirmed, so later tick changes do
        // not alter this request.
        String[] rids = adapter.getSelectedRids().toArray(new String[0]);
        addDisposable(DataManager.getInstance().getRecycleBinService().removeRecycleBinItems(this, JZApp.getCurrentUserId(), rids)
                .compose(JZApp.<Integer>workerToMain())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer count) {
                        // Reloading both refreshes the rows and leaves selection mode.
                        load();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        logger.error("deleting from the recycle bin failed", e);
                        // On failure the mode and ticks stay as they were, so the user can try
                        // again.
                        showToast("删除出错");
                    }
                }));
    }
}

/*
 * Loads the current user's reminders once, in onCreate, and gives them to a RemindAdapter shown in
 * a ListView. The query runs through the remind service. A failure is only logged, and the list
 * stays empty.
 */
package com.lormevio.accounting.jz.remind;

import android.os.Bundle;
import android.widget.ListView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.RemindAdapter;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.service.DataManager;

import java.util.List;

import io.reactivex.functions.Consumer;

/** The user's reminders, each with its on/off switch. */
public class RemindListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_list);
        // final so the result callback can fill it. The list does not reload on return, so changes
        // made on other screens show only after this activity is created again.
        final RemindAdapter adapter = new RemindAdapter(this);
        ((ListView) findViewById(R.id.remind_list)).setAdapter(adapter);
        addDisposable(DataManager.getInstance().getRemindService().getReminds(this, JZApp.getCurrentUserId())
                .compose(JZApp.<List<Remind>>workerToMain())
                .subscribe(new Consumer<List<Remind>>() {
                    @Override
                    public void accept(List<Remind> reminds) {
                        // Replaces the adapter's data with the whole list that was returned.
                        adapter.setData(reminds, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        logger.error("loading the reminders failed", e);
                    }
                }));
    }
}

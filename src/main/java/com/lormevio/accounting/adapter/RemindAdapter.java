/*
 * Lists the user's reminders with an icon chosen by reminder type, a title, an optional memo and
 * an on/off switch, and adds one fixed tip row after the last reminder. The two row kinds are told
 * apart by position: positions below the data size are reminders, and the single extra position is
 * the tip. Turning a switch writes the new state through the remind service off the main thread.
 * On success the alarms are rescheduled and a sync is queued.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.widget.Switch;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.sync.AccountRemindService;
import com.lormevio.accounting.ui.JZImageView;
import com.lormevio.accounting.utils.Logger;

/**
 * The base adapter is used without a type argument, so data entries are cast to Remind where they
 * are read.
 */
public class RemindAdapter extends BaseListAdapter {

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private Logger logger = new Logger();

    public RemindAdapter(Context context) {
        super(context);
    }

    // one extra row at the end for the tip item
    @Override
    public int getCount() {
        return getData().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getRemind(position);
    }

    /**
     * Returns null for the tip row, which has no Remind behind it; getItem passes this null on to
     * callers.
     */
    public Remind getRemind(int position) {
        if (position >= getData().size()) {
            return null;
        }
        return (Remind) super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getData().size()) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View v = convertView;
        if (type == 0) {
            if (v == null) {
                v = getInflater().inflate(R.layout.list_remind_item, parent, false);
            }
            final Remind remind = (Remind) getData().get(position);
            TextView title = ViewFinder.find(v, R.id.remind_title);
            TextView memo = ViewFinder.find(v, R.id.remind_memo);
            Switch swi = ViewFinder.find(v, R.id.remind_switch);
            JZImageView img = ViewFinder.find(v, R.id.remind_img);
            memo.setVisibility(TextUtils.isEmpty(remind.getMemo()) ? View.GONE : View.VISIBLE);
            int imgRes;
            // Types 2, 3 and 4 have their own drawables; every other type falls back to the
            // general reminder icon.
            switch (remind.getType()) {
                case 2:
                    imgRes = R.drawable.ft_creditcard;
                    break;
                case 3:
                    imgRes = R.drawable.ft_yingshouqian;
                    break;
                case 4:
                    imgRes = R.drawable.ft_qiankuan;
                    break;
                default:
                    imgRes = R.drawable.ic_tixing;
                    break;
            }
            img.setImageResource(imgRes);
            title.setText(remind.getName());
            memo.setText(remind.getMemo());
            // The old listener is removed before setChecked, so restoring the state on a recycled
            // switch does not write a status change for the reminder shown before.
            swi.setOnCheckedChangeListener(null);
            // A state of 1 shows the switch as on; every other value shows it as off.
            swi.setChecked(remind.getState() == 1);
            swi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateRemindStatus(remind, isChecked);
                }
            });
        } else {
            if (v == null) {
                v = getInflater().inflate(R.layout.list_remind_tip_item, parent, false);
            }
        }
        return v;
    }

    /**
     * Writes the new state for this user's reminder. A result of 0 means no row was updated, so
     * only a log line follows. Any other count reschedules the reminders and queues a sync.
     */
    private void updateRemindStatus(Remind remind, boolean isChecked) {
        DataManager.getInstance().getRemindService().updateRemindStatus(getContext(), remind.getUserId(), remind.getRemindId(), isChecked)
                .compose(JZApp.<Integer>workerToMain())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer n) throws Exception {
                        if (n == 0) {
                            logger.d("updateRemindStatus failed!");
                        } else {
                            AccountRemindService.updateReminds(getContext());
                            JZApp.scheduleSync();
                        }
                    }
                });
    }

}

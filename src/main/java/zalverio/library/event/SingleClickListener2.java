/*
 * Filters out rapid repeat clicks by remembering the id of the last view clicked and the time of
 * the last accepted click. A click on a different view id always passes; a repeat click on the
 * same id passes only if more than 500 ms have passed since the last accepted click.
 */
package zalverio.library.event;

import android.view.View;

/**
 * 防止快速点击的监听。只有被设置监听的对象能防止连击；防止对象变换连击效果！
 */

public abstract class SingleClickListener2 implements View.OnClickListener {
    private static final long DUR_TIME = 500;
    private long preTime = 0;
    private int preId = 0;

    /**
     * 点击事件触发.
     */
    @Override
    public final void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        int id = v.getId();
        // A change of id passes regardless of time; for example, clicks on A at 0 ms, B at 100 ms
        // and A at 200 ms are all accepted.
        if (preId != id) {
            preId = id;
            click(v, currentTime);
        } else {
            // The test is strictly greater than, so a click exactly 500 ms later is dropped;
            // dropped clicks do not move preTime.
            if (currentTime - preTime > DUR_TIME) {
                click(v, currentTime);
            }
        }
    }

    private void click(View v, long time) {
        preTime = time;
        onSingleClick(v);
    }

    /**
     * 设置点击监听时，使用此方法直接获取点击事件。代替view.setOnClickListener.onClick(View v){}.
     *
     * @param v view
     */
    public abstract void onSingleClick(View v);
}

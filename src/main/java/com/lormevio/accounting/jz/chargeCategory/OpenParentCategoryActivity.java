/*
 * Shows a guide page whose one button sets the current user's category flag to 1 and saves the
 * user through the user service. On success it posts a VipStateEvent carrying that user, calls
 * notifyDataChanged and closes the screen.
 */
package com.lormevio.accounting.jz.chargeCategory;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.service.DataManager;

import io.reactivex.functions.Consumer;

/** The guide to first-level categories: opening them turns the user's category flag on. */
public class OpenParentCategoryActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_parent_category);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("一级分类");
        // Only open_category is registered, so onClick does no id check.
        setClickListeners(new int[]{R.id.open_category});
    }

    @Override
    public void onClick(View v) {
        final User user = JZApp.getCurrentUser();
        user.setCategoryFlag(1);
        addDisposable(DataManager.getInstance().getUserService().updateUser(getApplicationContext(), user)
                .compose(JZApp.<Long>workerToMain()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long rows) {
                        // The event carries the same user object whose flag was set above, so
                        // listeners see the flag at 1.
                        JZApp.getAppStatus().post(new VipStateEvent(user));
                        JZApp.notifyDataChanged();
                        finish();
                    }
                }));
    }
}

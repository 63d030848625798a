/*
 * Lists the user's parent categories for spending or for income in a RecyclerView. A radio group
 * switches between the two. Each switch calls load with the matching type, which fetches the
 * groups from the bill type service and passes them to CategoryAdapter along with that type. The
 * screen starts on spending.
 */
package com.lormevio.accounting.jz.chargeCategory;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.CategoryAdapter;
import com.lormevio.accounting.data.CategoryGroup;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.service.DataManager;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The user's parent categories of spending or of income, each with the number of its
 * categories; a row opens the group.
 */
public class ParentCategoryListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_category_list);
        adapter = new CategoryAdapter(this);
        RecyclerView list = findViewById(R.id.category_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        ((RadioGroup) findViewById(R.id.category_type)).setOnCheckedChangeListener(this);
        // Loads spending (1) right away; which radio button the layout checks at start is not read
        // here.
        load(1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the income button loads spending, including -1, which
        // RadioGroup reports when the check is cleared.
        load(checkedId == R.id.category_income ? 0 : 1);
    }

    /** Type as the bill types' itype: 0 income, 1 spending; categories have no sub-kind here (0). */
    private void load(final int type) {
        // Each call starts a new query and an earlier one still running is not cancelled, so the
        // adapter ends up with whichever result arrives last.
        addDisposable(DataManager.getInstance().getBillTypeService().getCategoryGroups(this, JZApp.getCurrentUserId(), type)
                .compose(JZApp.<List<CategoryGroup>>workerToMain())
                .subscribe(new Consumer<List<CategoryGroup>>() {
                    @Override
                    public void accept(List<CategoryGroup> groups) {
                        // The final type is captured here so that the adapter knows whether it is
                        // showing income or spending groups.
                        adapter.setData(groups, type, 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        logger.error("loading the categories failed", e);
                    }
                }));
    }
}

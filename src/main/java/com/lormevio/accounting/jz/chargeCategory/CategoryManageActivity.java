/*
 * Opens a toolbar-only page titled with the name extra. getStartIntent also writes an id, a main
 * type and a sub type, but this class reads only the name.
 */
package com.lormevio.accounting.jz.chargeCategory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.BaseActivity;

/** A parent category's page, under the group's name. */
public class CategoryManageActivity extends BaseActivity {

    /**
     * Use getStartIntent to build the intent, so each key gets its value type: two strings and two
     * ints.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_MAIN_TYPE = "mainType";
    public static final String EXTRA_SUB_TYPE = "subType";

    public static Intent getStartIntent(Context context, String id, String name, int mainType, int subType) {
        return new Intent(context, CategoryManageActivity.class).putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_MAIN_TYPE, mainType).putExtra(EXTRA_SUB_TYPE, subType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when no name extra was put, so the title is then null.
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getStringExtra(EXTRA_NAME));
    }
}

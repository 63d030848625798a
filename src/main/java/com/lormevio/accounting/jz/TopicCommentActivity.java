/*
 * Shows the shared toolbar layout under the topic comments title; the topic id arrives as an
 * extra.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;

/** A topic's comments page. */
public class TopicCommentActivity extends BaseActivity {

    public static final String EXTRA_TOPIC_ID = "topicId";

    /**
     * Puts the topic id under EXTRA_TOPIC_ID, the public key for reading it back from the Intent.
     */
    public static Intent getStartIntent(Context context, String topicId) {
        return new Intent(context, TopicCommentActivity.class).putExtra(EXTRA_TOPIC_ID, topicId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("话题评论");
    }
}

/*
 * Shows the topics the user follows, with title, content, comment and attention counts, and an
 * image loaded by Glide. The share button opens a share dialog for that topic. The attention
 * button sends a follow-status request, and only a successful response removes the topic from the
 * list. Errors and unsuccessful responses leave the list unchanged.
 */
package com.lormevio.accounting.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lormevio.accounting.R;
import com.lormevio.accounting.data.FollowResult;
import com.lormevio.accounting.data.TopicItem;
import com.lormevio.accounting.dialogs.ShareDialog;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.ui.recyclerview.BaseRecyclerAdapter;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class TopicFocusAdapter extends BaseRecyclerAdapter<TopicItem> {
    public TopicFocusAdapter(Context context) {
        super(context);
    }

    @Override
    public void convert(ItemViewHolder holder, final TopicItem item, final int position) {
        holder.setText(R.id.item_tv_title, item.getTitle());
        holder.setText(R.id.item_tv_context, item.getContent());
        holder.setText(R.id.item_tv_comment, String.valueOf(item.getCommentCount()));
        holder.setText(R.id.item_tv_attention, String.valueOf(item.getAttentionCount()));
        ImageView iv_topic = (ImageView) holder.getView(R.id.item_iv_topic);
        Glide.with(context).load(item.getImageUrl()).into(iv_topic);
        View iv_share = holder.getView(R.id.iv_share);
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog shareDialog = new ShareDialog(context, item.getTitle(), item.getContent(), item.getShareUrl(), null);
                // The cast requires the adapter to be created with an Activity context.
                shareDialog.show((Activity) context);
            }
        });

        View iv_attention = holder.getView(R.id.item_iv_attention);
        iv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followTopic(item);
            }
        });

    }

    private void followTopic(final TopicItem item) {
        // The Disposable passed to onSubscribe is not stored, so nothing cancels this request once
        // it has started.
        JZApp.getApiService().changeFollowStatusResult(item.getTopicId())
                .compose(JZApp.<ApiResponse<FollowResult>>workerToMain())
                .subscribe(new SingleObserver<ApiResponse<FollowResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ApiResponse<FollowResult> response) {
                        if (response.isSuccess()) {
                            // The row is removed by its item rather than by the position captured
                            // at bind time, so the right row goes even if positions changed while
                            // the request was running.
                            removeItem(item);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every view type uses this one layout.
        return R.layout.topic_focus_item;
    }
}

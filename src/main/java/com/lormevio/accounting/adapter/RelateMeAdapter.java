/*
 * Binds "related to me" notification rows, which are either praises or replies, each with the
 * sender's avatar, an optional information image and the quoted source message. Tapping reply or
 * the source message asks the server to mark the notification read. On success the row is updated
 * through notifyItemChanged with a payload, which only dims the two texts instead of binding the
 * row again. Tapping the source message also opens the topic's comment screen.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.RelateMeMessage;
import com.lormevio.accounting.event.MessageReadEvent;
import com.lormevio.accounting.event.ReplyEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.TopicCommentActivity;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.ui.recyclerview.BaseRecyclerAdapter;
import com.lormevio.accounting.utils.ImageTransforms;
import com.lormevio.accounting.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RelateMeAdapter extends BaseRecyclerAdapter<RelateMeMessage> {

    /**
     * Matched against RelateMeMessage.getType in convert; other values leave the praise icon and
     * reply button as the recycled row had them.
     */
    public final static int TYPE_PRAISE = 1;//点赞
    public final static int TYPE_REPLY = 2;//评论


    /**
     * Payload sent with notifyItemChanged after a read succeeds; the payload overload of convert
     * recognises it and only recolours the texts.
     */
    public static final String PAYLOAD_READ_SUCCESS = "PARAM_READ_SUCCESS";

    public RelateMeAdapter(Context context) {
        super(context);
    }

    @Override
    public void convert(ItemViewHolder holder, final RelateMeMessage item, final int position) {
        ImageView iv_head=(ImageView) holder.getView(R.id.iv_head);
        // The avatar is loaded only for a non-empty URL. Otherwise a null load cancels what a
        // recycled row was loading and shows the placeholder (none for the information image).
        if(StringUtils.isNotEmpty(item.getHeadUrl())){
            Picasso.with(context).load(item.getHeadUrl()).placeholder(R.drawable.ic_touxiang).transform(new ImageTransforms.CircleTransform()).into(iv_head);
        }else{
            Picasso.with(context).load((String) null).placeholder(R.drawable.ic_touxiang).into(iv_head);
        }
        ImageView iv_informationHead=(ImageView) holder.getView(R.id.iv_informationHead);
        if(StringUtils.isNotEmpty(item.getInformationImage())){
            Picasso.with(context).load(item.getInformationImage()).placeholder(R.drawable.ic_touxiang).into(iv_informationHead);
        }else{
            Picasso.with(context).load((String) null).into(iv_informationHead);
        }
        holder.setText(R.id.tv_nickname,item.getNickname());
        holder.setText(R.id.tv_time,item.getTime());
        final TextView tv_content=(TextView)holder.getView(R.id.tv_content);
        final TextView tv_reply=(TextView)holder.getView(R.id.tv_reply);
        // The ReplyEvent is posted at once with the sender's nickname and comment id; marking the
        // message read runs separately and does not delay the reply.
        tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JZApp.getAppStatus().post(new ReplyEvent(item.getNickname(),item.getCommentId()));
                JZApp.getApiService().markNotificationRead(item.getMessageId()).compose(JZApp.<ApiResponse>workerToMain()).subscribe(new io.reactivex.functions.Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        // The item is marked read only when the server reports success, so later
                        // full binds dim it too. The position used is the one captured when the
                        // row was bound.
                        if(apiResponse.isSuccess()){
                            item.setRead(true);
                            notifyItemChanged(position,PAYLOAD_READ_SUCCESS);
                            JZApp.getAppStatus().post(new MessageReadEvent());
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Not marked read: the row stays as it is.
                    }
                });
            }
        });
        switch (item.getType()){
            case TYPE_PRAISE:
                holder.getView(R.id.iv_praise).setVisibility(View.VISIBLE);
                tv_reply.setVisibility(View.GONE);
                tv_content.setText("赞了我");
                break;
            case TYPE_REPLY:
                holder.getView(R.id.iv_praise).setVisibility(View.GONE);
                tv_reply.setVisibility(View.VISIBLE);
                tv_content.setText(item.getContent());
                break;
        }
        TextView tv_source_msg=(TextView)holder.getView(R.id.tv_source_msg);
        // The source line reads "nickname : content" and is the tap target for opening the topic.
        tv_source_msg.setText(item.getSourceNickname()+" : "+item.getSourceContent());
        tv_source_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JZApp.getApiService().markNotificationRead(item.getMessageId()).compose(JZApp.<ApiResponse>workerToMain()).subscribe(new io.reactivex.functions.Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        if(apiResponse.isSuccess()){
                            item.setRead(true);
                            notifyItemChanged(position,PAYLOAD_READ_SUCCESS);
                            JZApp.getAppStatus().post(new MessageReadEvent());
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Not marked read: the row stays as it is.
                    }
                });
                // The comment screen opens right away, without waiting for the read call to
                // finish.
                Intent intent= TopicCommentActivity.getStartIntent(context,item.getTopicId());
                context.startActivity(intent);
            }
        });
        // Read rows get the dimmed colour, unread rows the layout's colours again.
        if(item.isRead()){//已经查看过
            tv_content.setTextColor(ContextCompat.getColor(context,R.color.text_other));
            tv_source_msg.setTextColor(ContextCompat.getColor(context,R.color.text_other));
        }else{
            tv_content.setTextColor(ContextCompat.getColor(context,R.color.text_primary));
            tv_source_msg.setTextColor(ContextCompat.getColor(context,R.color.text_second));
        }
    }

    @Override
    public void convert(ItemViewHolder holder, RelateMeMessage item, int position, List<Object> payloads) {
        TextView tv_content=(TextView)holder.getView(R.id.tv_content);
        TextView tv_source_msg=(TextView)holder.getView(R.id.tv_source_msg);
        if(payloads.get(0).equals(PAYLOAD_READ_SUCCESS)){
            tv_content.setTextColor(ContextCompat.getColor(context,R.color.text_other));
            tv_source_msg.setTextColor(ContextCompat.getColor(context,R.color.text_other));
        }
    }

    @Override
    public int getLayoutId(int type){
        return R.layout.item_relate_me;
    }


}

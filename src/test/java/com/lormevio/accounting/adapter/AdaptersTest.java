/*
 * Robolectric tests for three adapters, run against the stub HTTP server with a user signed in
 * before each test. Rows come either straight from an adapter's getGroupView and getChildView, or
 * from show, which sets the adapter on a RecyclerView inside a bare AppCompatActivity and waits
 * until every item has a row. Test data is JSON written with single quotes and parsed with the
 * app's jsoniter config, or rows inserted into the database by raw SQL. Clicks are checked through
 * the events they post on JZApp's app status, the screens they start and the requests the server
 * records.
 */
package com.lormevio.accounting.adapter;

import static com.lormevio.accounting.jz.ListScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jsoniter.JsonIterator;
import com.lormevio.accounting.R;
import com.lormevio.accounting.data.RelateMeMessage;
import com.lormevio.accounting.data.TopicItem;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.event.MessageReadEvent;
import com.lormevio.accounting.event.ReplyEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.TopicCommentActivity;
import com.lormevio.accounting.ui.recyclerview.BaseRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import server.AppApiRoutes;
import server.StubServer;

/** The three adapters no screen hosts yet: rows bound from data, and what their clicks do. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Built anew by signIn for each test; it hosts every list, and started screens are read from
     * it.
     */
    private AppCompatActivity activity;

    /**
     * Reset right after start so each test begins from the server's default answers; then a
     * blocking login stores the user's token on JZApp before any adapter is made.
     */
    @Before
    public void signIn() throws Exception {
        StubServer.start();
        StubServer.reset();
        Map<String, String> form = new HashMap<>();
        form.put("cmobileNo", "13800000000");
        form.put("cpwd", "123456");
        JZApp.setUserToken(JZApp.getApiService().login(form).blockingGet().getResult().getToken());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Every single quote becomes a double quote, so {'a': 1} parses as {"a": 1}; a text can
     * therefore hold no apostrophe.
     */
    private static <T> T json(String text, Class<T> type) {
        return JsonIterator.deserialize(JZApp.getJsoniterConfig(), text.replace('\'', '"'), type);
    }

    /**
     * The content view is set before the data so rows are laid out in a window; the wait holds
     * only when all items fit on screen, and an empty list returns at once.
     */
    private <T> RecyclerView show(BaseRecyclerAdapter<T> adapter, List<T> items) throws Exception {
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setData(items);
        waitFor(() -> list.getChildCount() == items.size());
        return list;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void fundGroupsShowTheirSubAccounts() throws Exception {
        DBHelper helper = DBHelper.getInstance(activity);
        // Two top-level accounts, 1 with an icon name and 4 with sub-accounts 41 and 42.
        helper.getUserChargeDao().executeRaw("insert into bk_fund_info (cfundid, cacctname, ccoloricon, cparent, cuserid, operatortype)"
                + " values ('1', '现金', 'ic_book_daily', null, 'u1', 0), ('4', '网络账户', '', null, 'u1', 0),"
                + " ('41', '微信', '', '4', 'u1', 0), ('42', '支付宝', '', '4', 'u1', 0)");
        // Keyed by group position, not account id: position 1 is account 4.
        Map<Integer, List<FundAccount>> children = new HashMap<>();
        children.put(1, Arrays.asList(helper.getFundAccountDao().queryForId("41"), helper.getFundAccountDao().queryForId("42")));
        FundAccountExpandableAdapter adapter = new FundAccountExpandableAdapter(activity);
        adapter.setData(Arrays.asList(helper.getFundAccountDao().queryForId("1"), helper.getFundAccountDao().queryForId("4")), children);
        FrameLayout parent = new FrameLayout(activity);

        // A null convertView makes the adapter inflate a new row; account 1 has no children, so
        // its indicator is hidden.
        View cash = adapter.getGroupView(0, false, null, parent);
        assertEquals("现金", text(cash, R.id.fund_name).getText().toString());
        assertNotNull(((ImageView) cash.findViewById(R.id.fund_ic)).getDrawable());
        assertEquals(View.GONE, cash.findViewById(R.id.indicator).getVisibility());
        View net = adapter.getGroupView(1, true, cash, parent); // the row scrolled away is reused
        // The sub-account names are joined with 、 in list order.
        assertEquals("微信、支付宝", text(net, R.id.tv_children).getText().toString());
        assertNull(((ImageView) net.findViewById(R.id.fund_ic)).getDrawable()); // none of the cash icon
        assertEquals(View.VISIBLE, net.findViewById(R.id.indicator).getVisibility());
        // The last child of a group hides its bottom divider.
        View last = adapter.getChildView(1, 1, true, null, parent);
        assertEquals("支付宝", text(last, R.id.fund_name).getText().toString());
        assertNull(((ImageView) last.findViewById(R.id.fund_ic)).getDrawable());
        assertEquals(View.GONE, last.findViewById(R.id.bottom_div).getVisibility());
    }

    @Test
    public void readingAReplyMarksItReadAndDimsTheRow() throws Exception {
        final List<ReplyEvent> replies = new ArrayList<>();
        final List<MessageReadEvent> reads = new ArrayList<>();
        // Both subscriptions are made before any click so no event is missed.
        JZApp.getAppStatus().toObservable(ReplyEvent.class).subscribe(replies::add);
        JZApp.getAppStatus().toObservable(MessageReadEvent.class).subscribe(reads::add);
        RelateMeMessage reply = json("{'messageId': 'n1', 'type': 2, 'nickname': '小鹿', 'commentId': 'c9', 'topicId': 't1',"
                + " 'content': '写得好', 'sourceNickname': '我', 'sourceContent': '今天记了三笔', 'read': false}", RelateMeMessage.class);
        RecyclerView list = show(new RelateMeAdapter(activity), Arrays.asList(reply));
        View row = list.getChildAt(0);
        assertEquals("写得好", text(row, R.id.tv_content).getText().toString());
        // The source line reads sourceNickname, a spaced colon, then sourceContent; type 2 hides
        // the praise icon.
        assertEquals("我 : 今天记了三笔", text(row, R.id.tv_source_msg).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.iv_praise).getVisibility());

        // Tapping reply must post a MessageReadEvent and a ReplyEvent with the comment id and dim
        // the row to text_other, after which the server's notification count reads 2.
        row.findViewById(R.id.tv_reply).performClick();
        waitFor(() -> reads.size() == 1);
        assertEquals("c9", replies.get(0).commentId);
        int dim = ContextCompat.getColor(activity, R.color.text_other);
        assertEquals(dim, text(list.getChildAt(0), R.id.tv_content).getCurrentTextColor());
        assertEquals(2, JZApp.getApiService().getNotificationCount().blockingGet().getResult().getCount());

        // Tapping the quoted source starts the topic screen for the message's topic id.
        text(list.getChildAt(0), R.id.tv_source_msg).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicCommentActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t1", topic.getStringExtra(TopicCommentActivity.EXTRA_TOPIC_ID));
    }

    /**
     * The first message, already read, loads an avatar and an information image from the stub
     * server; rebinding the same row to an unread message without images must bring back the
     * placeholder, clear the information image and use text_primary.
     */
    @Test
    public void aReusedRowShowsItsNewMessageAndAFailedMarkLeavesItUnread() throws Exception {
        StubServer server = StubServer.start();
        String img = server.url() + "/img/";
        RelateMeMessage read = json("{'messageId': 'n1', 'type': 2, 'headUrl': '" + img + "a.png', 'informationImage': '" + img
                + "i.png', 'content': '写得好', 'sourceNickname': '我', 'sourceContent': '今天', 'read': true}", RelateMeMessage.class);
        RelateMeMessage unread = json("{'messageId': 'n2', 'type': 2, 'headUrl': '', 'content': '加油', 'sourceNickname': '我',"
                + " 'sourceContent': '昨天', 'read': false}", RelateMeMessage.class);
        RelateMeAdapter adapter = new RelateMeAdapter(activity);
        RecyclerView list = show(adapter, Arrays.asList(read));
        ImageView head = list.getChildAt(0).findViewById(R.id.iv_head);
        Bitmap placeholder = ((BitmapDrawable) ContextCompat.getDrawable(activity, R.drawable.ic_touxiang)).getBitmap();
        // sameAs compares pixels, so the wait ends once the avatar's bitmap has replaced the
        // placeholder's.
        waitFor(() -> !((BitmapDrawable) head.getDrawable()).getBitmap().sameAs(placeholder)); // the avatar came
        adapter.setData(Arrays.asList(unread)); // the row is bound anew to a message with no images
        waitFor(() -> "加油".equals(text(list.getChildAt(0), R.id.tv_content).getText().toString()));
        View row = list.getChildAt(0);
        assertEquals(ContextCompat.getColor(activity, R.color.text_primary), text(row, R.id.tv_content).getCurrentTextColor());
        assertTrue(((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_head)).getDrawable()).getBitmap().sameAs(placeholder));
        assertNull(((ImageView) row.findViewById(R.id.iv_informationHead)).getDrawable());

        List<Throwable> crashes = new ArrayList<>();
        // Collects errors RxJava cannot hand to a subscriber, which would otherwise reach the
        // thread's uncaught handler, so the test can assert none arose.
        RxJavaPlugins.setErrorHandler(crashes::add);
        server.route("/api/notification/read", r -> {
            throw new IllegalStateException("server down");
        });
        try {
            row.findViewById(R.id.tv_reply).performClick();
            text(row, R.id.tv_source_msg).performClick();
            // Both taps must reach the server, counted by the exact method and path each request
            // is recorded as.
            waitFor(() -> server.requests.stream().filter("POST /api/notification/read"::equals).count() == 2);
            // About a second of looper draining lets any failure callback run before the row is
            // checked.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(crashes.toString(), crashes.isEmpty());
            // A failed mark leaves the row in the unread colour.
            assertEquals(ContextCompat.getColor(activity, R.color.text_primary), text(row, R.id.tv_content).getCurrentTextColor());
        } finally {
            // These run even when an assertion fails, so later tests get RxJava's default handler
            // and the server's normal routes.
            RxJavaPlugins.reset();
            StubServer.reset();
        }
    }

    private List<TopicItem> topics() {
        return Arrays.asList(json("{'topicId': 't1', 'title': '记账技巧', 'content': '怎么坚持', 'commentCount': 3, 'attentionCount': 12,"
                        + " 'shareUrl': 'https://share.example/t1'}", TopicItem.class),
                json("{'topicId': 't2', 'title': '理财', 'content': '小钱', 'commentCount': 0, 'attentionCount': 1}", TopicItem.class));
    }

    @Test
    public void followingATopicTakesItOffTheListAndSharingHandsItOn() throws Exception {
        TopicFocusAdapter adapter = new TopicFocusAdapter(activity);
        RecyclerView list = show(adapter, topics());
        View row = list.getChildAt(0);
        assertEquals("记账技巧", text(row, R.id.item_tv_title).getText().toString());
        assertEquals("12", text(row, R.id.item_tv_attention).getText().toString());

        // Sharing starts a chooser whose wrapped intent carries the content, a newline and the
        // share URL.
        row.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("怎么坚持\nhttps://share.example/t1", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Following removes the topic once the server answers, leaving the second topic in the
        // first row.
        row.findViewById(R.id.item_iv_attention).performClick();
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("理财", text(list.getChildAt(0), R.id.item_tv_title).getText().toString());
    }

    @Test
    public void aFollowTheServerRefusesLeavesTheTopic() throws Exception {
        TopicFocusAdapter adapter = new TopicFocusAdapter(activity);
        RecyclerView list = show(adapter, topics());
        // With sessions expired the follow request is refused, and after about a second of looper
        // draining both topics must remain.
        AppApiRoutes.expireSessions();
        list.getChildAt(0).findViewById(R.id.item_iv_attention).performClick();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, adapter.getItemCount());
    }
}

/*
 * Robolectric tests of the pretty-word card: openCard signs in, collects every ShareRewardEvent
 * posted on the app status bus, and opens the card from a PrettyDetail parsed out of JSON. The
 * tests then read the card's fields and tap each share button. Which target apps count as present
 * depends on packages installed into the shadow package manager, and the intent each tap starts is
 * read from the card's shadow. Reports are counted both in the collected events and in the stub
 * server's request log.
 */
package com.lormevio.accounting.jz.tree;

import static com.lormevio.accounting.jz.ListScreensTest.waitFor;
import static com.lormevio.accounting.jz.SettingsScreensTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.jsoniter.JsonIterator;
import com.lormevio.accounting.R;
import com.lormevio.accounting.event.ShareRewardEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.net.data.PrettyDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.functions.Consumer;
import server.StubServer;

/** The pretty-word card: filled from its extras, shared to WeChat, Moments, Weibo and QQ, each share reported. */
@RunWith(RobolectricTestRunner.class)
public class PrettyWordShareTest {

    private StubServer server;
    private PrettyWordShareActivity card;
    /**
     * Events may be added from another thread while waitFor polls the size, so a copy-on-write
     * list is used.
     */
    private final List<Object> rewards = new CopyOnWriteArrayList<>();

    @Before
    public void openCard() throws Exception {
        server = StubServer.start();
        StubServer.reset();
        waitFor(() -> JZApp.getCurrentUser() != null);
        signIn("13900000021", "secret");
        JZApp.getAppStatus().toObservable(ShareRewardEvent.class).subscribe(new Consumer<ShareRewardEvent>() {
            @Override
            public void accept(ShareRewardEvent event) {
                rewards.add(event);
            }
        });
        // The JSON is written with single quotes and turned into double quotes to avoid escapes.
        // The empty imageUrl makes the card build from the background name passed to createIntent.
        PrettyDetail detail = JsonIterator.deserialize(JZApp.getJsoniterConfig(),
                "{'date':'2024-03-05','content':'记账是生活的仪式感','author':'——小鱼','imageUrl':''}".replace('\'', '"'), PrettyDetail.class);
        card = Robolectric.buildActivity(PrettyWordShareActivity.class,
                PrettyWordShareActivity.createIntent(JZApp.getContext(), detail, 3, "bg.png")).setup().get();
    }

    private String text(int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(JZApp.getContext().getPackageManager()).installPackage(info);
    }

    @Test
    public void theCardFillsFromItsExtras() {
        // From the date 2024-03-05 the card shows month "2024.3" with no leading zero, day "5" and
        // Tuesday. The author "——小鱼" is shown with its leading dashes removed.
        assertEquals("2024.3", text(R.id.tv_month));
        assertEquals("5", text(R.id.tv_day));
        assertEquals("星期二", text(R.id.tv_week));
        assertEquals("0", text(R.id.tv_day_num));
        assertEquals("记账是生活的仪式感", text(R.id.tv_word));
        assertEquals("小鱼", text(R.id.tv_author));
    }

    @Test
    public void eachShareButtonHandsTheImageToItsSdkAndReportsTheShare() throws Exception {
        // WeChat and Weibo are installed before sharing, while QQ is left out so that its first
        // tap takes the not-installed branch.
        install("com.tencent.mm");
        install("com.sina.weibo");
        card.findViewById(R.id.share_weixin).performClick();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        // The WeChat chat share goes through a chooser, so the intent aimed at WeChat is read from
        // its EXTRA_INTENT.
        Intent toWeixin = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", toWeixin.getComponent().getClassName());
        assertTrue(((Uri) toWeixin.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("share_word_mini.jpg"));

        card.findViewById(R.id.share_pengyouquan).performClick();
        Intent moments = shadowOf(card).getNextStartedActivity();
        assertEquals("com.tencent.mm", moments.getComponent().getPackageName());
        assertEquals(1, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(moments.getStringExtra("_wximageobject_imagePath").endsWith("share_word_mini.jpg"));

        card.findViewById(R.id.share_weibo).performClick();
        Intent weibo = shadowOf(card).getNextStartedActivity();
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertTrue(weibo.getByteArrayExtra("_weibo_image_data").length > 0);

        // no QQ on this device
        card.findViewById(R.id.share_qq).performClick();
        assertEquals("您还未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        // Only after QQ is installed does the same button start an intent. QQ gets share_word.jpg,
        // while both WeChat shares get share_word_mini.jpg.
        card.findViewById(R.id.share_qq).performClick();
        Intent qq = shadowOf(card).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertTrue(qq.getStringExtra("imageLocalUrl").endsWith("share_word.jpg"));

        // There were five taps, including the QQ tap that only showed a toast, and the test
        // expects one reward event and one server report for each tap.
        waitFor(() -> rewards.size() == 5);
        assertEquals(5, server.requests.stream().filter("POST /api/shareStatis/addShareNum"::equals).count());
    }
}

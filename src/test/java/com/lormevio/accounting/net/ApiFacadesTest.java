/*
 * Exercises the app's API services end to end against StubServer, as the screens use them. Before
 * each test, signIn resets the server's state and logs in with a fixed form. It stores the
 * returned token in JZApp for later calls and keeps the user id, so tests can change that user's
 * server-side state through AppApiRoutes. Each call then goes through onMain, which delivers the
 * result the same way a screen receives it before the asserts run.
 */
package com.lormevio.accounting.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormevio.accounting.data.NotificationCount;
import com.lormevio.accounting.data.VipBenefitData;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.net.data.HomeData;
import com.lormevio.accounting.net.data.LoginData;
import com.lormevio.accounting.net.data.WinMoneyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import server.AppApiRoutes;
import server.StubServer;

/** The app server's APIs as the screens call them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiFacadesTest {

    /**
     * Id from the login in signIn; tests hand it to AppApiRoutes, for example to make this user a
     * VIP.
     */
    private String userId;

    @Before
    public void signIn() throws Exception {
        StubServer.start();
        // Reset after start so every test begins from the server's initial data, whatever earlier
        // tests changed on it.
        StubServer.reset();
        Map<String, String> form = new HashMap<>();
        form.put("cmobileNo", "13800000000");
        form.put("cpwd", "123456");
        // Login is awaited directly on the test thread; only the later calls go through onMain.
        LoginData login = JZApp.getApiService().login(form).blockingGet().getResult();
        // The token is kept app-wide; the win-money calls read it back through JZApp.getUserToken
        // and pass it explicitly.
        JZApp.setUserToken(login.getToken());
        userId = login.getUserId();
    }

    /** Subscribes as the screens do (work on the worker, result on main) and waits for the result. */
    static <T> T onMain(Single<T> request) throws Exception {
        // One slot holds either the value or the Throwable; null means nothing has arrived yet,
        // since RxJava 2 emits no null values.
        final AtomicReference<Object> result = new AtomicReference<>();
        request.compose(JZApp.<T>workerToMain()).subscribe(new Consumer<T>() {
            @Override
            public void accept(T value) {
                result.set(value);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                result.set(error);
            }
        });
        // Up to 1000 rounds of running main-looper tasks, where workerToMain delivers the result,
        // plus a 10 ms sleep for the worker thread, so about ten seconds at most; if time runs out
        // the method returns null.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An error becomes an AssertionError carrying the original as its cause, so the test fails
        // with the server or network error attached.
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        // The cast is unchecked because the slot is typed Object to hold errors as well.
        @SuppressWarnings("unchecked")
        T value = (T) result.get();
        return value;
    }

    @Test
    public void homeDataComesFromTheServer() throws Exception {
        ApiResponse<HomeData> home = onMain(JZApp.getApiService().fetchBanners());
        assertTrue(home.isSuccess());
        assertEquals("1", home.getResult().getBanner().getStatus());
        assertEquals("/img/ad1.png", home.getResult().getAdItems().get(0).getImageUrl());
        assertEquals("记账挑战赛", home.getResult().getPopupItems().get(0).getTitle());
    }

    @Test
    public void aClaimedBenefitStaysClaimedAndOnlyVipUsersClaim() throws Exception {
        ApiService api = JZApp.getApiService();
        // Before the user is a VIP, the claim is refused with a description instead of an error,
        // so the response itself is checked.
        ApiResponse refused = onMain(api.receiveVipBenefit("b1"));
        assertFalse(refused.isSuccess());
        assertEquals("开通会员后才能领取", refused.getDesc());

        // After the switch, b1 can be claimed once: a second claim fails, and the list shows b1
        // with state "1" while the next benefit stays "0".
        AppApiRoutes.setVip(userId, true);
        assertTrue(onMain(api.receiveVipBenefit("b1")).isSuccess());
        assertFalse(onMain(api.receiveVipBenefit("b1")).isSuccess());
        VipBenefitData benefits = onMain(api.getVipBenefits()).getResult();
        assertEquals("1", benefits.getBenefitList().get(0).getReceiveState());
        assertEquals("0", benefits.getBenefitList().get(1).getReceiveState());
    }

    @Test
    public void aMessageMarkedReadLeavesTheUnreadCount() throws Exception {
        ApiService api = JZApp.getApiService();
        // The server starts with three unread messages; marking n2 read brings the count to two.
        assertEquals(3, onMain(api.getNotificationCount()).getResult().getCount());
        assertTrue(onMain(api.markNotificationRead("n2")).isSuccess());
        ApiResponse<NotificationCount> unread = onMain(api.getNotificationCount());
        assertEquals(2, unread.getResult().getCount());
    }

    @Test
    public void winMoneyIsClaimedOncePerSessionUser() throws Exception {
        JzNetApi api = JZApp.getJzNetApi();
        // These endpoints take the token as an argument instead of reading it from the app.
        NetResponse<WinMoneyInfo> state = onMain(api.getWinMoneyState(JZApp.getUserToken()));
        assertTrue(state.isSuccess());
        assertEquals("今日记账可领取0.5元", state.getResult().getText());
        assertTrue(onMain(api.checkInWinMoney(JZApp.getUserToken(), state.getResult().getText())).isSuccess());
        // After the check-in, asking for the state again fails, so the reward cannot be claimed
        // twice in one session.
        assertFalse(onMain(api.getWinMoneyState(JZApp.getUserToken())).isSuccess());
        assertEquals("/img/home_ad.png", onMain(api.getHomeAd()).getResult().getOwnAd().getImageUrl());

        // With the token cleared and an empty token sent, the server answers with code 1000.
        JZApp.setUserToken("");
        assertEquals(1000, onMain(api.getWinMoneyState("")).getCode());
    }

    @Test
    public void anEndedSessionIsToldByItsCode() throws Exception {
        assertTrue(onMain(JZApp.getApiService().queryWalletMainPage()).isSuccess());
        // After expireSessions, the same call that succeeded now carries CODE_SESSION_EXPIRED in
        // the response instead of failing the Single.
        AppApiRoutes.expireSessions();
        ApiResponse expired = onMain(JZApp.getApiService().queryWalletMainPage());
        assertEquals(ApiResponse.CODE_SESSION_EXPIRED, expired.getCode());
    }

    @Test
    public void aWrongPasswordSignsNoOneIn() throws Exception {
        // Same phone number as signIn, with a different password.
        Map<String, String> form = new HashMap<>();
        form.put("cmobileNo", "13800000000");
        form.put("cpwd", "000000");
        ApiResponse<LoginData> login = onMain(JZApp.getApiService().login(form));
        assertFalse(login.isSuccess());
        assertEquals("账号或密码错误", login.getDesc());
    }
}

/*
 * Robolectric tests of the application's start and its status bus. The first two tests check three
 * things: a first start creates and stores exactly one local user whose default book has the
 * user's own id, the user reaches subscribers in a VipStateEvent, and a user asked for through
 * requireUser before the start's load ends is the object that load keeps. The third test checks
 * that the bus hands a posted event only to subscribers of its class, while an untyped
 * subscription gets every event. The user is made asynchronously and delivered through the main
 * thread, so the tests run the main looper by hand in short idle-and-sleep rounds.
 */
package com.lormevio.accounting.jz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.event.BooksRefreshEvent;
import com.lormevio.accounting.event.SessionEvent;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.service.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/** The app makes its first user on first start and announces it on the bus, which delivers events by class. */
@RunWith(RobolectricTestRunner.class)
public class JZAppTest {

    /**
     * Makes an RxJava Consumer that appends each event it receives to the list, so a test can
     * subscribe and afterwards inspect what the bus delivered and in what order.
     */
    private static <T> Consumer<T> into(final List<? super T> list) {
        return new Consumer<T>() {
            @Override
            public void accept(T event) {
                list.add(event);
            }
        };
    }

    @Test
    public void firstStartMakesALocalUserWithItsDefaultBook() throws Exception {
        // Collected before the start has delivered anything, so the first VipStateEvent, the one
        // carrying the newly made user, is caught.
        List<VipStateEvent> events = new ArrayList<>();
        JZApp.getAppStatus().toObservable(VipStateEvent.class).subscribe(into(events));
        // The start's load has not been run yet on the main looper, so no current user exists at
        // this point; the user is not created synchronously.
        assertNull(JZApp.getCurrentUser());
        // At most 500 rounds of idling plus a 10 ms sleep, about 5 seconds, ending as soon as the
        // first event arrives.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        User user = JZApp.requireUser();
        // The event carries the very object requireUser returns, not an equal copy.
        assertSame(user, events.get(0).user);
        assertEquals(user.getUserId(), user.getUserExtra().getAccountBook().getBooksId());
        assertEquals("日常账本", user.getUserExtra().getAccountBook().getName());
        assertFalse(user.isVipUser());
        assertFalse(user.isUserRegistered());
        // Exactly one stored user row, so making the default book and announcing the user did not
        // insert a second user.
        assertEquals(1, DBHelper.getInstance(JZApp.getContext()).getUserDao().countOf());

        // Asking the user service again returns the stored user, with the same id, rather than
        // making another one.
        User again = DataManager.getInstance().getUserService().getLocalUser(RuntimeEnvironment.getApplication()).blockingGet();
        assertEquals(user.getUserId(), again.getUserId());
    }

    @Test
    public void aUserRequiredBeforeTheStartsLoadEndsIsLoadedThenAndKept() throws Exception {
        // Called before the looper has run anything, so this user is obtained while the start's
        // own load is still pending.
        User user = JZApp.requireUser();
        // A fixed 50 rounds, about half a second, lets the start's load finish and deliver.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Same object: the start kept the user requireUser handed out and did not swap in the one
        // it loaded later.
        assertSame(user, JZApp.getCurrentUser());
        assertEquals(1, DBHelper.getInstance(JZApp.getContext()).getUserDao().countOf());
    }

    @Test
    public void busDeliversAnEventToTheSubscribersOfItsClass() {
        List<BooksRefreshEvent> refreshes = new ArrayList<>();
        List<Object> all = new ArrayList<>();
        JZApp.getAppStatus().toObservable(BooksRefreshEvent.class).subscribe(into(refreshes));
        // The untyped observable receives every posted event whatever its class.
        JZApp.getAppStatus().toObservable().subscribe(into(all));
        BooksRefreshEvent refresh = new BooksRefreshEvent(null);
        // No subscriber of SessionEvent's class exists in this test, so this event must reach only
        // the untyped list.
        JZApp.getAppStatus().post(new SessionEvent(true, -5555, "expired"));
        JZApp.getAppStatus().post(refresh);
        // Delivery happens on the main thread, so nothing is in the lists until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes.size());
        assertSame(refresh, refreshes.get(0));
        // Two events in all: the session event and the refresh.
        assertEquals(2, all.size());
    }
}

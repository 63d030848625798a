/*
 * End-to-end Robolectric tests of the main screen as a user works it: records on the account tab,
 * the budget, the drawer's personal and share books, the Mine tab, sign-in and ended sessions,
 * start-up config dialogs and the ad placements. A stub HTTP server, started once for the class,
 * answers the app's API calls. Tests change its answers through AppApiRoutes, and closeScreens
 * resets it and closes the screens after each test. Helpers from AppStartTest launch the app and
 * open the screens it started, while waitFor from ListScreensTest polls with the main looper
 * running. The private helpers tab, record, cells and manage reach the views a user would tap.
 */
package com.lormevio.accounting.jz;

import static com.lormevio.accounting.jz.AppStartTest.launch;
import static com.lormevio.accounting.jz.AppStartTest.launcher;
import static com.lormevio.accounting.jz.AppStartTest.open;
import static com.lormevio.accounting.jz.AppStartTest.started;
import static com.lormevio.accounting.jz.AppStartTest.texts;
import static com.lormevio.accounting.jz.ListScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.User;
import com.j256.ormlite.table.DatabaseTable;
import com.lormevio.accounting.jz.budget.AddBudgetActivity;
import com.lormevio.accounting.jz.madel.MyMedalActivity;
import com.lormevio.accounting.jz.setup.MigrateBookActivity;
import com.lormevio.accounting.jz.setup.RecycleBinActivity;
import com.lormevio.accounting.jz.setup.SetupMoreActivity;
import com.lormevio.accounting.jz.shareBook.JoinShareBooksActivity;
import com.lormevio.accounting.jz.tree.AccountTreeActivity;
import com.lormevio.accounting.jz.vip.VipManagerActivity;
import com.belnorex.yyad.ServiceAdDataHelper;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.PreferenceUtils;
import com.lormevio.accounting.jz.budget.BudgetActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppApiRoutes;
import server.StubServer;

/** The main screen as a user uses it after the launch: the account tab, the drawer of books, the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * Controller of the main screen the running test launched; tab, record, cells, manage and
     * opened read from it, so a test assigns it before calling any of them.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for every test in the class; the answers a test changed are reset after that
        // test.
        StubServer.start();
    }

    @After
    public void closeScreens() {
        // Each test's screens are closed so the next launch starts fresh.
        AppStartTest.closeAll();
        StubServer.reset(); // the answers a test changed
    }

    /** The page of the tab (0 account, 2 mine), shown as a tap on its title shows it. */
    private View tab(int index, String tag) throws Exception {
        // Tapping the title selects the page; the second idle lets the fragment be added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the pager shows what it was told
        ((ViewGroup) main.get().findViewById(R.id.pager_titles)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The fragment is attached asynchronously and its view made later still, so first its tag
        // is awaited, then its view.
        waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment fragment = main.get().getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(() -> fragment.getView() != null);
        return fragment.getView();
    }

    /** Saves the record screen the main screen opened, with the amount, and hands its result back. */
    private void record(String money, boolean income) throws Exception {
        // started gives the intent the main screen used to start the record form; open builds the
        // form from that same intent.
        Intent form = started(main.get(), AddRecordActivity.class);
        Activity screen = open(AddRecordActivity.class, form).get();
        EditText amount = screen.findViewById(R.id.et_money);
        // When the intent names an existing charge, the form loads that record asynchronously;
        // waiting until the amount is filled keeps the load from overwriting the amount typed
        // next. For a new record the extra is null and the wait ends at once.
        waitFor(() -> form.getStringExtra("PARAM_CHARGE_ID") == null || amount.length() > 0);
        amount.setText(money);
        // The type radio button decides the sign: income shows as +, spending as -.
        screen.findViewById(income ? R.id.rb_income : R.id.rb_spending).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(screen::isFinishing);
        // Robolectric does not deliver a finished screen's result to its caller, so it is handed
        // back by hand, as a real save would do, letting the main screen refresh.
        shadowOf(main.get()).receiveResult(form, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * One line per adapter position, each row rendered by AppStartTest.texts from a freshly built
     * view, in which a field ends with '|'.
     */
    private static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return all.toString();
    }

    @Test
    public void recordsAppearUnderTheirDayAndAnEditChangesInPlace() throws Exception {
        main = launch(launcher());
        View account = tab(0, "account");
        account.findViewById(R.id.take_account).performClick();
        record("25.5", false);
        account.findViewById(R.id.take_account).performClick();
        record("1000", true);
        ListView list = account.findViewById(R.id.account_list);
        // The income record is written second, so its row showing means both records are listed.
        waitFor(() -> rows(list).contains("工资"));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // A day header with the day's totals, then the day's records with the newest first: income
        // 1000 above the 25.50 spending; the empty field between name and amount is a view with no
        // text.
        assertEquals(today + "|收入 1000.00  支出 25.50|\n工资||+1000.00|\n餐饮||-25.50|\n", rows(list));
        assertEquals("1000.00", text(account, R.id.income_money));
        assertEquals("25.50", text(account, R.id.spend_money));

        // Position 2 is the 25.50 spending row: 0 is the day header and 1 the income.
        list.getAdapter().getView(2, null, list).performClick(); // the user taps the record to edit it
        record("30", false);
        waitFor(() -> rows(list).contains("餐饮||-30.00|"));
        // The edit replaced the record rather than adding one, so the header and two records
        // remain.
        assertEquals(3, list.getAdapter().getCount()); // the same record, changed (now the last written of its day)
        assertTrue(rows(list).startsWith(today + "|收入 1000.00  支出 30.00|\n"));
        // The tab's spending total follows the edit: 30.00 instead of 25.50.
        waitFor(() -> text(account, R.id.spend_money).equals("30.00"));
    }

    @Test
    public void aBudgetShowsWhatIsLeft() throws Exception {
        main = launch(launcher());
        View account = tab(0, "account");
        // With no budget yet, the message invites the user to add one.
        waitFor(() -> text(account, R.id.budget_msg).equals("添加预算"));
        account.findViewById(R.id.budget_msg).performClick();
        Activity budget = open(AddBudgetActivity.class, started(main.get(), AddBudgetActivity.class)).get();
        ((EditText) budget.findViewById(R.id.et_money)).setText("500");
        budget.findViewById(R.id.btn_save).performClick();
        // A budget of 500 with nothing spent leaves 500.00.
        waitFor(() -> text(account, R.id.budget_msg).equals("剩余 500.00"));
        account.findViewById(R.id.take_account).performClick();
        record("120", false);
        // 500 - 120 = 380.00 left.
        waitFor(() -> text(account, R.id.budget_msg).equals("剩余 380.00"));
        account.findViewById(R.id.take_account).performClick();
        record("400", false);
        // 120 + 400 = 520 spent, 20.00 over the budget.
        waitFor(() -> text(account, R.id.budget_msg).equals("超支20.00"));
        account.findViewById(R.id.budget_msg).performClick();
        // Once a budget exists, the same tap opens BudgetActivity; started fails unless that
        // screen was started.
        started(main.get(), BudgetActivity.class);
    }

    /** The drawer's book cells, as shown. */
    private List<View> cells(int id) {
        // The drawer's open animation and the list's layout need looper time before its cells
        // exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The drawer layout's second child is the drawer panel; id chooses its personal or its
        // share list.
        RecyclerView books = ((ViewGroup) main.get().findViewById(R.id.drawer_layout)).getChildAt(1).findViewById(id);
        List<View> cells = new ArrayList<>();
        // Only laid-out children are collected, so these are the cells actually shown.
        for (int i = 0; i < books.getChildCount(); i++) {
            cells.add(books.getChildAt(i));
        }
        return cells;
    }

    @Test
    public void theDrawerListsSwitchesAndDeletesBooksAndAddsUpAll() throws Exception {
        // Seeded before the launch so the drawer lists them: a second personal book, and a share
        // book owned by another user id in which this user is a member with state 1.
        waitFor(() -> JZApp.getCurrentUser() != null);
        String userId = JZApp.getCurrentUserId();
        DBHelper helper = DBHelper.getInstance(JZApp.getContext());
        helper.getUserChargeDao().executeRaw("insert into bk_books_type (cbooksid, cbooksname, cuserid, operatortype) values ('trip', '旅行', ?, 0)", userId);
        helper.getUserChargeDao().executeRaw("insert into bk_share_books (cbooksid, cbooksname, cuserid, operatortype) values ('family', '家庭', 'other', 0)");
        helper.getUserChargeDao().executeRaw("insert into bk_share_books_member (cbooksid, cmemberid, istate) values ('family', ?, 1)", userId);
        main = launch(launcher());
        View account = tab(0, "account");
        account.findViewById(R.id.take_account).performClick();
        record("100", false);
        account.findViewById(R.id.account_books).performClick(); // the book icon opens the drawer
        List<View> personal = cells(R.id.account_books);
        // The personal list ends with the add cell; the share list holds the one seeded share
        // book.
        assertEquals("日常账本|旅行|+ 添加账本|", texts(personal.get(0)) + texts(personal.get(1)) + texts(personal.get(2)));
        assertEquals("家庭|", texts(cells(R.id.account_books_share).get(0)));

        ListView list = account.findViewById(R.id.account_list);
        // The switch to the share book finishes in delayed work, hence the two seconds of looper
        // time; its list is empty because the 100 went into the default book.
        cells(R.id.account_books_share).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "family".equals(JZApp.requireUser().getBooksType()) && list.getAdapter().getCount() == 0);
        // For a share book the budget line shows the member count instead of a budget.
        waitFor(() -> text(account, R.id.budget_msg).equals("1人")); // a share book shows its members

        cells(R.id.account_books).get(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "trip".equals(JZApp.requireUser().getBooksType()) && list.getAdapter().getCount() == 0);
        account.findViewById(R.id.take_account).performClick();
        record("50", false);
        // The card adds up all personal books: 0.00 income, 100 in the default book plus 50 in
        // trip gives 150.00 spending.
        waitFor(() -> texts(main.get().findViewById(R.id.card_total)).equals("0.00|150.00|"));

        personal = cells(R.id.account_books);
        // A long press enters manage mode; the cells are read again because they are rebound with
        // delete buttons.
        personal.get(0).performLongClick(); // manage mode
        personal = cells(R.id.account_books);
        personal.get(0).findViewById(R.id.btn_book_delete).performClick();
        // The default book is refused with a toast.
        assertEquals("日常账本不可删除", ShadowToast.getTextOfLatestToast());
        // Deleting trip, which is the current book.
        personal.get(1).findViewById(R.id.btn_book_delete).performClick();
        waitFor(() -> ShadowToast.showedToast("删除成功！"));
        personal = cells(R.id.account_books);
        assertEquals("日常账本|+ 添加账本|", texts(personal.get(0)) + texts(personal.get(1)));
        // the current book gone, the default one is current again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With the current book gone, the books type falls back to the user's id, which JZAppTest
        // shows is the default book's id, and the default book's 100 record is listed again.
        waitFor(() -> JZApp.getCurrentUserId().equals(JZApp.requireUser().getBooksType()) && rows(list).contains("-100.00"));
    }

    @Test
    public void aBookRestoredFromTheRecycleBinIsSelectedByATap() throws Exception {
        SettingsScreensTest.signIn("13900000167", "secret");
        DBHelper.getInstance(JZApp.getContext()).getUserChargeDao().executeRaw(
                "insert into bk_books_type (cbooksid, cbooksname, cuserid, operatortype) values ('trip', '旅行', ?, 0)", JZApp.getCurrentUserId());
        main = launch(launcher());
        View account = tab(0, "account");
        account.findViewById(R.id.account_books).performClick();
        cells(R.id.account_books).get(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "trip".equals(JZApp.requireUser().getBooksType()));
        account.findViewById(R.id.take_account).performClick();
        record("50", false);
        // Deletes the current book trip from the drawer's manage mode, sending it to the recycle
        // bin.
        manage(R.id.account_books, 1, R.id.btn_book_delete);
        waitFor(() -> ShadowToast.showedToast("删除成功！"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> JZApp.getCurrentUserId().equals(JZApp.requireUser().getBooksType()));

        // The recycle bin screen is opened directly; its one entry is the deleted book.
        ListView bin = open(RecycleBinActivity.class, new Intent(main.get(), RecycleBinActivity.class)).get().findViewById(R.id.recycle_list);
        waitFor(() -> bin.getAdapter().getCount() == 1);
        // Tap to expand the entry, then tap its restore button.
        bin.getAdapter().getView(0, null, bin).performClick();
        bin.getAdapter().getView(0, null, bin).findViewById(R.id.recycle_restore).performClick();
        // The drawer lists the restored book without a relaunch.
        waitFor(() -> books(R.id.account_books).equals("日常账本|旅行|+ 添加账本|"));
        cells(R.id.account_books).get(1).performClick(); // the restored book, stored as changed (1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = account.findViewById(R.id.account_list);
        // Choosing the restored book brings back its 50 record with it.
        waitFor(() -> "trip".equals(JZApp.requireUser().getBooksType()) && rows(list).contains("-50.00"));
    }

    /** The books of the drawer's list, as shown. */
    private String books(int id) {
        StringBuilder all = new StringBuilder();
        for (View cell : cells(id)) {
            all.append(texts(cell));
        }
        return all.toString();
    }

    /** The screen of that class the main screen opened, shown. */
    private <T extends Activity> T opened(Class<T> type) throws Exception {
        // Fails inside started unless the main screen started a screen of that class.
        return open(type, started(main.get(), type)).get();
    }

    /** A tap on the button of the book's cell in the drawer's manage mode (a long press). */
    private void manage(int list, int index, int button) throws Exception {
        // Opens the account tab and the drawer each time, so it also works after another screen
        // was shown.
        tab(0, "account").findViewById(R.id.account_books).performClick(); // the book icon opens the drawer
        // The long press turns on manage mode; the cells are read again so the button found
        // belongs to the rebound cell.
        cells(list).get(index).performLongClick();
        cells(list).get(index).findViewById(button).performClick();
    }

    /** The dialog that the share books' add cell opens. */
    private Dialog shareBookDialog() throws Exception {
        tab(0, "account").findViewById(R.id.account_books).performClick();
        // With no share books, the share list's first cell is its add cell; the dialog is awaited
        // until it holds the new-share-book option, so an earlier dialog isn't taken for it.
        cells(R.id.account_books_share).get(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_new_sharebook) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the book's name and saves it. */
    private static void saveBook(Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.et_book_name)).setText(name);
        screen.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void aBookAddedFromTheDrawerIsListedAndSelected() throws Exception {
        SettingsScreensTest.signIn("13900000161", "secret");
        main = launch(launcher());
        tab(0, "account").findViewById(R.id.account_books).performClick();
        List<View> personal = cells(R.id.account_books);
        // The last personal cell is the add cell.
        personal.get(personal.size() - 1).performClick(); // + 添加账本
        Activity add = opened(BooksParentListActivity.class);
        // The kinds of book offered to choose from: here only the default kind.
        assertEquals("日常账本|", texts(add.findViewById(R.id.rg_book_kinds))); // the kinds of book
        saveBook(add, "旅行");
        waitFor(add::isFinishing);
        waitFor(() -> books(R.id.account_books).equals("日常账本|旅行|+ 添加账本|"));
        cells(R.id.account_books).get(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Tapping the new book makes it the user's current account book.
        waitFor(() -> "旅行".equals(JZApp.requireUser().getUserExtra().getAccountBook().getName()));
    }

    @Test
    public void aBookIsRenamedAndAnEmptyNameRefused() throws Exception {
        SettingsScreensTest.signIn("13900000162", "secret");
        main = launch(launcher());
        manage(R.id.account_books, 0, R.id.btn_book_edit);
        Activity edit = opened(AddBookTypeActivity.class);
        assertEquals("日常账本", ((EditText) edit.findViewById(R.id.et_book_name)).getText().toString());
        // A name of only a space is refused like an empty one: a toast, and the screen stays open.
        saveBook(edit, " ");
        assertEquals("请输入账本名称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        saveBook(edit, "家用");
        waitFor(edit::isFinishing);
        // Renamed in place: still one personal book, now under the new name.
        waitFor(() -> books(R.id.account_books).equals("家用|+ 添加账本|"));
    }

    @Test
    public void aBookIsCopiedUnderANewName() throws Exception {
        SettingsScreensTest.signIn("13900000163", "secret");
        main = launch(launcher());
        manage(R.id.account_books, 0, R.id.btn_book_copy);
        Activity copy = opened(AddBookTypeActivity.class);
        saveBook(copy, "日常账本2");
        waitFor(copy::isFinishing);
        // The copy is a new book next to the original, which keeps its name.
        waitFor(() -> books(R.id.account_books).equals("日常账本|日常账本2|+ 添加账本|"));
    }

    @Test
    public void aBooksRecordsMoveToTheBookChosen() throws Exception {
        SettingsScreensTest.signIn("13900000164", "secret");
        DBHelper helper = DBHelper.getInstance(JZApp.getContext());
        helper.getUserChargeDao().executeRaw("insert into bk_share_books (cbooksid, cbooksname, cuserid, operatortype) values ('family', '家庭', 'other', 0)");
        helper.getUserChargeDao().executeRaw("insert into bk_share_books_member (cbooksid, cmemberid, istate) values ('family', ?, 1)", JZApp.getCurrentUserId());
        main = launch(launcher());
        View account = tab(0, "account");
        account.findViewById(R.id.take_account).performClick();
        record("100", false);
        account.findViewById(R.id.take_account).performClick();
        record("50", false);
        ListView list = account.findViewById(R.id.account_list);
        View card = main.get().findViewById(R.id.card_total);
        // Both records sit in the default book, so the card's total spending is 150.00.
        waitFor(() -> rows(list).contains("-50.00") && texts(card).equals("0.00|150.00|"));
        manage(R.id.account_books, 0, R.id.btn_book_migrate);
        Activity migrate = opened(MigrateBookActivity.class);
        ListView targets = migrate.findViewById(R.id.book_list);
        // The book being migrated is not offered as a target, so only the share book is listed.
        waitFor(() -> targets.getAdapter().getCount() == 1); // the user's other books
        assertEquals("家庭|", texts(targets.getAdapter().getView(0, null, targets)));
        // Choosing position 0, the share book, starts the migration, and the screen finishes once
        // it is done.
        targets.performItemClick(null, 0, 0);
        waitFor(migrate::isFinishing);
        // The default book is now empty, and the card shows 0.00 because share books' records are
        // not in its total.
        waitFor(() -> list.getAdapter().getCount() == 0 && texts(card).equals("0.00|0.00|")); // the share book's records aren't in the total
        cells(R.id.account_books_share).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Both records are now listed under the share book.
        waitFor(() -> rows(list).contains("-100.00") && rows(list).contains("-50.00"));
    }

    @Test
    public void aShareBookIsMadeByTheServer() throws Exception {
        SettingsScreensTest.signIn("13900000165", "secret");
        main = launch(launcher());
        shareBookDialog().findViewById(R.id.ll_new_sharebook).performClick();
        Activity add = opened(BooksParentListActivity.class);
        saveBook(add, "室友");
        waitFor(add::isFinishing);
        waitFor(() -> books(R.id.account_books_share).equals("室友|+ 添加账本|"));
        // The server logged a POST to the share-book add route, so the book was made through the
        // server.
        assertTrue(StubServer.start().requests.contains("POST /chargebook/sharebook/add_shareBook.go"));
    }

    @Test
    public void aShareBookIsJoinedByItsCodeAndAWrongCodeRefused() throws Exception {
        SettingsScreensTest.signIn("13900000166", "secret");
        main = launch(launcher());
        shareBookDialog().findViewById(R.id.ll_secret_sharebook).performClick();
        Activity join = opened(JoinShareBooksActivity.class);
        // An empty code is refused locally with a toast.
        join.findViewById(R.id.btn_join).performClick();
        assertEquals("请输入暗号", ShadowToast.getTextOfLatestToast());
        ((EditText) join.findViewById(R.id.et_code)).setText("NOSUCH");
        join.findViewById(R.id.btn_join).performClick();
        // A code the stub server doesn't know gets the server's refusal, shown as a toast.
        waitFor(() -> ShadowToast.showedToast("暗号不正确，请核对后再输入"));
        ((EditText) join.findViewById(R.id.et_code)).setText("ROOM88");
        // A code the stub server accepts joins the share book "sb-roommates", which becomes the
        // current book.
        join.findViewById(R.id.btn_join).performClick();
        waitFor(join::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> books(R.id.account_books_share).equals("室友账本|+ 添加账本|"));
        assertEquals("sb-roommates", JZApp.requireUser().getBooksType()); // the joined book is current
        // The dialog shown after joining names the book joined.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text) != null
                && texts(ShadowDialog.getLatestDialog().findViewById(R.id.text)).contains("【室友账本】")); // the joined dialog
    }

    @Test
    public void theMineTabShowsTheUserOpensItsRowsAndSyncs() throws Exception {
        main = launch(launcher());
        View account = tab(0, "account");
        account.findViewById(R.id.take_account).performClick();
        record("25.5", false);
        View mine = tab(2, "mine");
        // A guest is shown the sign-in placeholder in place of a name.
        waitFor(() -> texts(mine).contains("|待君登录|"));
        mine.findViewById(R.id.sync_data).performClick(); // a guest is asked to sign in first
        // The alert's positive button leads to the sign-in screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginsActivity login = open(LoginsActivity.class, started(main.get(), LoginsActivity.class)).get();
        ((TextView) login.findViewById(R.id.login_mobile)).setText("13900000093");
        ((TextView) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_submit).performClick();
        waitFor(login::isFinishing);
        // Sign-in starts the main screen again; its intent is delivered as a new intent to the
        // screen already running.
        main.newIntent(shadowOf(login).getNextStartedActivity());
        // The new intent puts the pager back on the account tab.
        assertEquals(0, main.get().getCurrentPagerItem()); // back on the account tab
        tab(2, "mine");
        // Signed in, the header shows the mobile number masked in its middle.
        waitFor(() -> texts(mine).contains("|139****0093|"));
        ListView menu = mine.findViewById(R.id.list_mine_menu);
        waitFor(() -> rows(menu).contains("\n我的钱包|12.50|")); // the wallet row as the server tells it
        // Empties the queue of started screens, so each assertion below sees only the screen its
        // own tap started.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // screens opened before (the sync's wait after sign-in)
        }
        // Starts at row 1: row 0 isn't tapped.
        for (int i = 1; i < menu.getAdapter().getCount(); i++) {
            menu.getAdapter().getView(i, null, menu).performClick();
            assertTrue(shadowOf(main.get()).getNextStartedActivity() != null);
        }
        // Header views and the screens they open, paired by index.
        int[] header = {R.id.new_message, R.id.account_tree, R.id.iv_medal, R.id.setup, R.id.user_msg};
        Class<?>[] screens = {PushMessageActivity.class, AccountTreeActivity.class, MyMedalActivity.class, SetupMoreActivity.class,
                UserCenterActivity.class};
        for (int i = 0; i < header.length; i++) {
            mine.findViewById(header[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        }
        // Now signed in, the sync runs and reports success in the header and in a toast.
        mine.findViewById(R.id.sync_data).performClick();
        waitFor(() -> texts(mine).contains("同步成功"));
        assertTrue(ShadowToast.showedToast("数据同步成功！"));

        // another device of the signed-in user: none of the data, none of the settings
        DBHelper helper = DBHelper.getInstance(JZApp.getContext());
        // Empties every table except the users table, leaving the signed-in user in place.
        for (Class<?> table : DBHelper.TABLES) {
            if (table != User.class) {
                helper.getUserChargeDao().executeRaw("delete from " + table.getAnnotation(DatabaseTable.class).tableName());
            }
        }
        // Preferences are cleared, but the token is kept so the user is still signed in after the
        // clear.
        String token = JZApp.getUserToken();
        PreferenceManager.getDefaultSharedPreferences(JZApp.getContext()).edit().clear().commit();
        JZApp.setUserToken(token);
        main = launch(launcher());
        ListView list = tab(0, "account").findViewById(R.id.account_list);
        // The record on the account tab can only have come back from the server.
        waitFor(() -> rows(list).contains("餐饮||-25.50|"));
    }

    @Test
    public void theHeadlineAndTheMessageBadgeComeFromTheServer() throws Exception {
        SettingsScreensTest.signIn("13900000094", "secret");
        main = launch(launcher());
        ViewGroup titles = main.get().findViewById(R.id.pager_titles);
        // The dot after the Mine title marks a headline not yet read.
        waitFor(() -> texts(titles).endsWith("|我的 •|")); // a headline not read yet
        View mine = tab(2, "mine");
        // The badge count and the headline's title both come from the server's answers.
        waitFor(() -> texts(mine).contains("|3|") && texts(mine).contains("|新版本上线：周期记账|"));
        mine.findViewById(R.id.message_title).performClick();
        // Tapping the headline opens it in WebActivity with the page path the server gave.
        assertEquals("/app/news/h2.html", started(main.get(), WebActivity.class).getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void theMessageBadgeShowsTheUnreadCountWhenTheMessageListFails() throws Exception {
        // The message list route is made to answer with an error code; closeScreens resets the
        // server after the test.
        StubServer.start().route("/api/push/getHistoryPushMsg", r -> "{\"code\": -1, \"desc\": \"系统繁忙\"}");
        SettingsScreensTest.signIn("13900000300", "secret");
        main = launch(launcher());
        View mine = tab(2, "mine");
        // The badge still shows 3, so the unread count is shown even though the message list
        // failed.
        waitFor(() -> texts(mine).contains("|3|"));
    }

    @Test
    public void backTwiceLeavesAndARelaunchSoonAfterSkipsTheLaunchPages() throws Exception {
        main = launch(launcher());
        // The first back press only shows the toast; the screen stays.
        main.get().onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.get().isFinishing());
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
        // Ads are allowed and an ad network is named, so only the recent exit can explain why no
        // ad is shown.
        AppStartTest.allowAds();
        PreferenceUtils.putString(JZApp.getContext(), "SP_SHOW_AD_NAME", "gdt");
        StartActivity again = open(StartActivity.class, launcher()).get();
        started(again, MainActivity.class);
        // No ad fragment was added to the start screen.
        assertTrue(again.getSupportFragmentManager().getFragments().isEmpty()); // no ad so soon after leaving
    }

    @Test
    public void anEndedSessionSendsTheUserToSignInAgain() throws Exception {
        SettingsScreensTest.signIn("13900000095", "secret");
        main = launch(launcher());
        View mine = tab(2, "mine");
        // From here the stub server treats the existing sessions as expired.
        AppApiRoutes.expireSessions();
        mine.findViewById(R.id.sync_data).performClick();
        // The sync fails, the user is told to sign in again, the sign-in screen opens, and the
        // local user no longer has a mobile number.
        waitFor(() -> texts(mine).contains("|同步失败|"));
        assertTrue(ShadowToast.showedToast("账户信息已过期，请重新登录"));
        started(main.get(), LoginsActivity.class);
        assertNull(JZApp.requireUser().getMobileNo());
    }

    @Test
    public void aCalendarLinkToTheTreeAsksAGuestToSignInAndIsKept() throws Exception {
        Uri tree = AmountFormatter.buildUri(AccountTreeActivity.class, null);
        // A calendar custom event carrying a link into the app, delivered to the start screen.
        main = launch(new Intent("android.provider.calendar.action.HANDLE_CUSTOM_EVENT")
                .setClass(JZApp.getContext(), StartActivity.class).putExtra("customAppUri", tree.toString()));
        // The link is kept as pending while the guest is asked to sign in.
        assertEquals(tree, JZApp.getPendingUri());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(main.get(), LoginsActivity.class);
    }

    /** A launch that fetches the start-up config the server answers, then the next launch, a moment on. */
    private void launchTwice() throws Exception {
        // The first launch fetches and stores the start-up config when its services run; only the
        // next launch acts on it.
        launch(launcher());
        AppStartTest.runServices();
        AppStartTest.closeAll();
        main = launch(launcher());
        // A second of looper time lets the second launch show what the config asks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aConfigNamingANewerVersionShowsTheForceUpdateDialog() throws Exception {
        AppApiRoutes.setStartUp("forceUpdate", true);
        AppApiRoutes.setStartUp("forceUpdateVer", "4.3.8");
        AppApiRoutes.setStartUp("forceUpdateMsg", "请更新到4.3.8");
        launchTwice();
        // The force-update dialog shows the message given by the config.
        assertEquals("请更新到4.3.8", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // As text "4.3.10" sorts before "4.3.8", since '1' comes before '8'; compared by component
        // it is the greater one.
        AppApiRoutes.setStartUp("forceUpdateVer", "4.3.10"); // a component of two digits
        AppApiRoutes.setStartUp("forceUpdateMsg", "请更新到4.3.10");
        // The screens are closed so that the second round starts with fresh launches.
        AppStartTest.closeAll();
        launchTwice();
        assertEquals("请更新到4.3.10", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aConfigWithAnInvitationShowsItsPopupToASignedInUser() throws Exception {
        AppApiRoutes.setStartUp("invitationState", "1");
        AppApiRoutes.setStartUp("invitationUrl", "https://jz.example/app/new.apk");
        SettingsScreensTest.signIn("13800000000", "123456");
        launchTwice();
        // The popup is taken from the application's shadow; the test checks that it is showing and
        // holds the upgrade text.
        PopupWindow popup = shadowOf(main.get().getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(texts(popup.getContentView()).contains("（升级后请重新登录哦)|立即升级|"));
    }

    /** The ad header's pager, where the main layout holds the header; null without one. */
    private ViewPager adPager() {
        ViewGroup header = main.get().findViewById(R.id.main_header);
        // The pager is the header's first child; with no child there is no ad header.
        return header.getChildCount() == 0 ? null : (ViewPager) header.getChildAt(0);
    }

    @Test
    public void theAdHeaderShowsTheServersAdsUntilAVipHidesThem() throws Exception {
        main = launch(launcher());
        waitFor(() -> {
            // Each poll advances the looper too, because the pager lays out its pages and loads
            // the image only as frames run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // frames: the pager lays out its pages
            ViewPager pager = adPager();
            // One page, made from the server's one ad item, with its image loaded.
            return pager != null && pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1
                    && ((ImageView) pager.getChildAt(0)).getDrawable() != null; // the image of the server's ad item
        });

        // The stub server marks the current user's id as VIP; the sign-in that follows loads the
        // user with VIP state.
        AppApiRoutes.setVip(JZApp.getCurrentUserId(), true);
        SettingsScreensTest.signIn("13900000096", "secret");
        waitFor(() -> JZApp.requireUser().isVipUser());
        VipManagerActivity manager = open(VipManagerActivity.class, new Intent(main.get(), VipManagerActivity.class)).get();
        // The VIP settings screen's switch starts checked once the state has loaded.
        SwitchCompat find = manager.findViewById(R.id.switch_find); // on: ads are shown
        waitFor(find::isChecked);
        // The switch is marked pressed as a finger's tap leaves it, then clicked.
        find.setPressed(true);
        find.performClick();
        // With the switch turned off, the header is removed.
        waitFor(() -> adPager() == null);
    }

    @Test
    public void theAccountTabsAdIsHiddenWhenTheAdNetworksFirstAnswerHoldsNone() throws Exception {
        main = launch(launcher());
        View page = tab(0, "account");
        // First the tab shows the server's own ad.
        waitFor(() -> page.findViewById(R.id.iv_ad).getVisibility() == View.VISIBLE); // the server's own ad
        ((AccountFragment) main.get().getSupportFragmentManager().findFragmentByTag("account")).onADLoaded(new ArrayList<>());
        // The ad image and its close button are both hidden.
        assertEquals(View.GONE, page.findViewById(R.id.iv_ad).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.close_ad).getVisibility());
    }

    @Test
    public void afterTurningTheMainScreenOneAdHeaderShows() throws Exception {
        main = launch(launcher());
        waitFor(() -> adPager() != null);
        // A landscape copy of the current configuration.
        Configuration turned = new Configuration(main.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.configurationChange(turned).visible(); // the system makes the screen anew and shows it
        ViewGroup header = main.get().findViewById(R.id.main_header);
        // The newest header child must be a pager showing its page, so the new screen's ad has
        // loaded.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View last = header.getChildAt(header.getChildCount() - 1);
            return last instanceof ViewPager && ((ViewPager) last).getChildCount() == 1; // the new header's ad shown
        });
        // Only one header: none from before the turn remains.
        assertEquals(1, header.getChildCount());
    }

    @Test
    public void theDrawerBannerShowsItsImageAndOpensItsLink() throws Exception {
        main = launch(launcher());
        tab(0, "account").findViewById(R.id.account_books).performClick(); // the book icon opens the drawer
        ImageView banner = main.get().findViewById(R.id.main_iv_banner);
        // Polls with frames running until the banner's image is loaded and its container is
        // visible.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return banner.getDrawable() != null && main.get().findViewById(R.id.main_fl_banner).getVisibility() == View.VISIBLE;
        });
        banner.performClick();
        // The banner's link is a page on the stub server.
        assertEquals(StubServer.start().url() + "/app/bonuses/index.html", started(main.get(), WebActivity.class).getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void afterLoggingOutTheAccountTabShowsTheGuestsRecords() throws Exception {
        SettingsScreensTest.signIn("13900000097", "secret");
        main = launch(launcher());
        View account = tab(0, "account");
        account.findViewById(R.id.take_account).performClick();
        record("25.5", false);
        ListView list = account.findViewById(R.id.account_list);
        waitFor(() -> rows(list).contains("餐饮||-25.50|"));
        tab(2, "mine").findViewById(R.id.setup).performClick();
        Activity setup = open(SetupMoreActivity.class, started(main.get(), SetupMoreActivity.class)).get();
        // The logout asks for confirmation in an AlertDialog; the positive button confirms it.
        setup.findViewById(R.id.log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(setup::isFinishing);
        // The account tab now shows the guest's records: none, and 0.00 spent.
        waitFor(() -> list.getAdapter().getCount() == 0 && text(account, R.id.spend_money).equals("0.00"));
    }

    @Test
    public void theServiceDotIsGoneOnTheNextLaunchOnceTheTabWasOpened() throws Exception {
        main = launch(launcher());
        ViewGroup titles = main.get().findViewById(R.id.pager_titles);
        // The dot on the service title comes from the ad backend's service config.
        waitFor(() -> texts(titles).contains("|服务 •|")); // the service config of the ad backend
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(1); // the user swipes to the tab
        // Opening the tab clears the dot.
        waitFor(() -> texts(titles).contains("|服务|"));

        AppStartTest.closeAll();
        main = launch(launcher());
        ViewGroup again = main.get().findViewById(R.id.pager_titles);
        // Waits until the relaunch has the service config again.
        waitFor(() -> !ServiceAdDataHelper.getInstance().mRedDotMsg.isEmpty());
        long since = System.currentTimeMillis();
        // the launch looks at the config from 500 ms after its start every 100 ms, and applies it once it is there
        waitFor(() -> System.currentTimeMillis() - since > 2000);
        // The dot stays gone after the relaunch because the tab was opened before.
        assertTrue(texts(again).contains("|服务|"));
    }
}

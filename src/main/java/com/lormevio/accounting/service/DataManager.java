/*
 * Creates one shared instance of every local data service when the class loads and hands them out
 * through getters, so every caller works with the same objects. A single UserDataService is passed
 * to the user, books-type, budget, remind and recycle-bin services. ChargeService reaches that
 * same instance back through getInstance(), so all of them read data versions from one place.
 */
package com.lormevio.accounting.service;

import com.lormevio.accounting.recyclebin.RecycleBinManager;
import com.lormevio.accounting.sync.SyncService;

/** The app's local data services; each returns Rx types that run when subscribed. */
public class DataManager {

    /**
     * Built eagerly when the class loads, so getInstance() needs no locking and never returns
     * null.
     */
    private static final DataManager INSTANCE = new DataManager();

    /**
     * Field initializers run in textual order, so this must stay above the services that take it;
     * moved below them, they would be given null.
     */
    private final UserDataService userDataService = new UserDataService();
    private final UserService userService = new UserService(userDataService);
    private final UserExtraService userExtraService = new UserExtraService();
    private final BooksTypeService booksTypeService = new BooksTypeService(userDataService);
    private final ShareBooksService shareBooksService = new ShareBooksService();
    private final ChargeService chargeService = new ChargeService();
    private final BudgetService budgetService = new BudgetService(userDataService);
    private final PrivilegeConfigService privilegeConfigService = new PrivilegeConfigService();
    private final RemindService remindService = new RemindService(userDataService);
    private final BillTypeService billTypeService = new BillTypeService();
    /**
     * Typed as the RecycleBinApi interface, so callers see only its methods while
     * RecycleBinManager does the work.
     */
    private final RecycleBinApi recycleBinService = new RecycleBinManager(userDataService);
    private final SyncService syncService = new SyncService();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public UserService getUserService() {
        return userService;
    }

    public UserExtraService getUserExtraService() {
        return userExtraService;
    }

    public UserDataService getUserDataService() {
        return userDataService;
    }

    public BooksTypeService getBooksTypeService() {
        return booksTypeService;
    }

    public ShareBooksService getShareBooksService() {
        return shareBooksService;
    }

    public ChargeService getChargeService() {
        return chargeService;
    }

    public BudgetService getBudgetService() {
        return budgetService;
    }

    public PrivilegeConfigService getPrivilegeConfigService() {
        return privilegeConfigService;
    }

    public RemindService getRemindService() {
        return remindService;
    }

    public BillTypeService getBillTypeService() {
        return billTypeService;
    }

    public RecycleBinApi getRecycleBinService() {
        return recycleBinService;
    }

    public SyncService getSyncService() {
        return syncService;
    }
}

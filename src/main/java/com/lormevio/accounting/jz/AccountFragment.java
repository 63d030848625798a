/*
 * Drives the main ledger screen: it loads the current book's charges into a list adapter a window
 * of days at a time, shows month income and spend totals, a budget or shared-member pill, a
 * floating date header while scrolling, and optional reward-activity and home-ad banners. Most
 * refreshes come from events on the app-wide status bus subscribed in onViewInflated, and from the
 * results of the add and edit record activities. A changed charge waits in pendingRecord until a
 * reload finds its row; restorePendingPosition then scrolls to it and animates it, paging further
 * back when needed. Each RxJava chain is registered through addDisposable, except the month
 * summary, whose loadDisposable lets a newer request cancel the older one.
 */
package com.lormevio.accounting.jz;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import com.androidquery.AQuery;
import com.lormevio.accounting.R;
import com.lormevio.accounting.adapter.AccountMainListAdapter;
import com.lormevio.accounting.adapter.ViewFinder;
import com.lormevio.accounting.events.DataChangedEvent;
import com.lormevio.accounting.event.SyncDoneEvent;
import com.lormevio.accounting.event.OpenDrawerEvent;
import com.lormevio.accounting.event.BooksChangedEvent;
import com.lormevio.accounting.event.BookSyncEvent;
import com.lormevio.accounting.event.SessionEvent;
import com.lormevio.accounting.event.BooksRefreshEvent;
import com.lormevio.accounting.events.ScrollToTopEvent;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.events.ChargeUpdatedEvent;
import com.lormevio.accounting.events.ChargeEvent;
import com.lormevio.accounting.event.BooksEvent;
import com.lormevio.accounting.event.VoiceToggleEvent;
import com.lormevio.accounting.data.BudgetOutData;
import com.lormevio.accounting.data.ChargeItemData;
import com.lormevio.accounting.data.RecordData;
import com.lormevio.accounting.data.ChargeListItem;
import com.lormevio.accounting.db.Budget;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.db.UserExtra;
import com.lormevio.accounting.e.MessageDialog;
import com.lormevio.accounting.dialogs.NotificationDialog;
import com.lormevio.accounting.dialogs.BudgetRemindDialog;
import com.lormevio.accounting.jz.budget.AddBudgetActivity;
import com.lormevio.accounting.jz.budget.BudgetActivity;
import com.lormevio.accounting.jz.shareBook.ShareBooksMbListActivity;
import com.lormevio.accounting.net.NetResponse;
import com.lormevio.accounting.net.data.WinMoneyInfo;
import com.lormevio.accounting.net.data.AdInfo;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.ui.JZImageView;
import com.lormevio.accounting.ui.LoadingDrawable;
import com.lormevio.accounting.ui.MainPullView;
import com.lormevio.accounting.ui.TakeAccountDrawable;
import com.lormevio.accounting.ui.TipPopup;
import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.utils.NotificationUtils;
import com.lormevio.accounting.utils.ToastUtils;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.Analytics;
import com.lormevio.accounting.utils.LoadMoreHelper;
import com.lormevio.accounting.utils.PreferenceUtils;
import com.lormevio.accounting.utils.DateFormats;
import com.lormevio.accounting.utils.AppConstants;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Handles clicks on the header controls, gives the adapter its loadMore callback, and takes the
 * native ad SDK's load and fail callbacks; onCancel and onConfirm are overridden with empty
 * bodies.
 */
public class AccountFragment extends BaseStateFragment implements View.OnClickListener, LoadMoreHelper.Listener, IFLYNativeListener {
    /**
     * Request code for AddRecordActivity in add mode; onActivityResult maps it to chargeType 0,
     * which makes restorePendingPosition play the add animation.
     */
    public static final int requestAddRecord = 0x111;
    /**
     * Request code for editing an existing charge; onActivityResult maps it to chargeType 1, which
     * selects the edit animation.
     */
    private static final int requestEditRecord = 0x112;
    /**
     * Size of the day window for a normal charge query, and the lowest value getLoadedDays
     * returns.
     */
    private static final int DEFAULT_LOAD_DAYS = 7;
    /**
     * Intent action placed on the pinned launcher shortcut built in createShortcut, whose intent
     * targets StartActivity.
     */
    private static final String shortcutAction = "ACTION_SHORT_CUT";
    private AccountMainListAdapter adapter;
    /**
     * Delay in milliseconds before refreshAd's request runs on the main handler.
     */
    private final int AD_LOAD_DELAY_MS = 200;
    /**
     * Distance from the top of the pull container to the floating date view, measured after the
     * first layout in initViews; updateDateHeader adds it to the scroll offset to find the row
     * lying under the date view.
     */
    private float dateHeaderOffset;
    private TextView dateView;
    /**
     * Subscription of the latest month summary query; loadMonthSummary disposes it before starting
     * another, and onDestroyView disposes it as well.
     */
    private io.reactivex.disposables.Disposable loadDisposable;
    /**
     * Row height of the charge list read from a dimension; updateDateHeader treats every row as
     * this height when turning a scroll offset into a row index.
     */
    private float itemHeight;
    /**
     * Extra height given to the empty-list picture; initViews sets it to 80dp when the end summary
     * stub has already been inflated, and closeEndSummary resets it to 0.
     */
    private int emptyListOffset = 0;
    /**
     * Mirrors the last setHeaderVisible argument; while true, a win-money response leaves the
     * banner hidden so it does not overlap the date header.
     */
    private boolean isTitleHidden;
    /**
     * True from launching the add or edit activity until onActivityResult handles its request
     * code; it is saved across recreation, and handleChargeChanged skips its list reload while it
     * is set.
     */
    private boolean toAddRecord = false;
    /**
     * Charge waiting to be scrolled to and highlighted after a reload; cleared once its row is
     * found, or when an appended page comes back empty.
     */
    private PendingRecord pendingRecord = null;
    /**
     * Time of the last refreshWinMoney request; calls made within 1000 ms of it return at once.
     */
    private long lastWinMoneyCheck;
    /**
     * Banner state: -1 hidden or turned off, 0 shown with the non-claimable image, 1 claimable.
     * onClick claims only at 1, and setHeaderVisible touches the banner only when it is not -1.
     */
    private int winMoneyState;
    /**
     * Stub for the end summary banner; initViews and closeEndSummary act only when it is non-null.
     */
    private ViewStub endSummaryStub;
    private View rootView;
    private Logger logger = new Logger("AccountFragment");
    private String winMoneyText;
    /**
     * Last whole-pixel scroll offset seen by updateDateHeader; starting at -1 makes the first
     * scroll event clear the row highlights.
     */
    private float lastScrollOffset = -1;
    /**
     * Date whose month the summary row shows; openMonthDetail opens that month, and
     * handleListScrollState compares it before reloading.
     */
    private Date selectedDate = null;
    /**
     * Set when a budget reminder dialog is first shown, so no later dialog is shown while this
     * fragment instance lives.
     */
    private boolean isDialogShown = false;
    /**
     * Set when the book changes while the date header is visible; onResume then hides the header
     * and clears the flag.
     */
    private boolean needsRefreshOnResume = false;

    //讯飞广告
    private IFLYNativeAd nativeAd;
    /**
     * Last ad returned by the SDK; onADLoaded reuses it when a later load returns an empty list.
     */
    private NativeADDataRef nativeAdData;
    /**
     * AQuery wrapper created in the SDK branch of refreshAd; onADLoaded uses it to load the ad
     * icon and wire the click report.
     */
    protected AQuery adQuery;


    {
        // The banner starts hidden until a win-money response says otherwise.
        winMoneyState = -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account;
    }

    @Override
    protected void onViewInflated(View view, @Nullable Bundle savedInstanceState) {
        // rootView has to be set before initViews, which finds every view through it.
        rootView = view;
        initViews();
        // Restores the pending-activity flag when the fragment is recreated while the add or edit
        // screen is open, so the result and bus events are handled as before.
        if (savedInstanceState != null) {
            toAddRecord = savedInstanceState.getBoolean("mIsToAddRecord");
        }
        refreshWinMoney();
        refreshAd();
        refreshBookData();
        // First page: a null date starts from the newest charges, the list is replaced, and no
        // pending row is scrolled to.
        loadChargeList(null, false, false);
        loadMonthSummary(new Date(), false);
        // One subscription dispatches every bus event by its type; the branches are tested in
        // order and only the first match runs.
        this.addDisposable(JZApp.getAppStatus().toObservable()
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object data) {
                        if (data instanceof BooksChangedEvent) {
                            handleChargeChanged((BooksChangedEvent) data);
                        } else if (data instanceof RecordData) {
                            onRecordEdit((RecordData) data);
                        } else if (data instanceof ChargeEvent) {
                            onChargeChanged((ChargeEvent) data);
                        } else if (data instanceof BooksRefreshEvent) {
                            onAccountChanged((BooksRefreshEvent) data);
                        } else if (data instanceof BooksEvent) {
                            handleBookChange((BooksEvent) data);
                        } else if (data instanceof SyncDoneEvent) {
                            showLoading();
                        } else if (data instanceof SessionEvent) {
                            hideLoading();
                        } else if (data instanceof BookSyncEvent) {
                            loadChargeList(null, false, false);
                        } else if (data instanceof VipStateEvent ||
                                (data instanceof DataChangedEvent && "winMoney".equals(((DataChangedEvent) data).key))) {
                            refreshWinMoney();
                            refreshAd();
                        } else if (data instanceof ChargeUpdatedEvent) {
                            //确保在屏幕中才响应
                            String chargeId = ((ChargeUpdatedEvent) data).chargeId;
                            // Finds the index of the first type 1 or 2 row whose charge id
                            // matches; when nothing matches the loop leaves position equal to the
                            // data size. The index is then compared with list positions, so data
                            // index and list position are treated as the same.
                            int position = 0;
                            for (ChargeListItem item : adapter.getData()) {
                                if ((item.type == 1 || item.type == 2) && chargeId.equals(item.chargeData.getId())) {
                                    break;
                                }
                                position++;
                            }
                            ListView acc_list = ViewFinder.find(rootView, R.id.account_list);
                            int first_pos = acc_list.getFirstVisiblePosition();
                            int last_pos = acc_list.getLastVisiblePosition();
                            //记录在屏幕范围内
                            if (position>=first_pos && position<= last_pos) {
                                //刷新adapter
                                adapter.notifyDataSetChanged();
                            }
                        } else if (data instanceof ScrollToTopEvent) {
                            scrollToTop();
                        }
                    }
                }));
    }

    @Override
    public void onTopInsetChanged(int offset) {
        // The inset can arrive before the view is inflated, when rootView is still null.
        if (rootView == null)
            return;
        View title = rootView.findViewById(R.id.title);
        if (title != null) {
            // Pushes the title below the top inset by giving it that much top padding.
            title.setPadding(0, offset, 0, 0);
        }
    }

    private void refreshWinMoney() {
        // Throttle: a second call within one second, for example from a VIP event and a winMoney
        // event posted together, makes no request.
        if (System.currentTimeMillis() - lastWinMoneyCheck < 1000) {
            return;
        }
        lastWinMoneyCheck = System.currentTimeMillis();
        // The banner is on unless the preference holds something other than "1"; the close dialog
        // writes "0", which keeps it off from then on.
        String showWinMoney = PreferenceUtils.getString(getContext(), "sp_win_money", "1");
        final ImageView winMoneyImage = (ImageView) rootView.findViewById(R.id.iv_win_money);
        final View closeWinMoney = rootView.findViewById(R.id.close_win_money);
        if (!"1".equals(showWinMoney)) {
            winMoneyState = -1;
            closeWinMoney.setVisibility(View.GONE);
            winMoneyImage.setVisibility(View.GONE);
            return;
        }
        // Listeners go on before the request, and onClick decides from winMoneyState what a tap
        // does.
        closeWinMoney.setOnClickListener(this);
        winMoneyImage.setOnClickListener(this);
        addDisposable(JZApp.getJzNetApi().getWinMoneyState(JZApp.getUserToken())
                .compose(JZApp.<NetResponse<WinMoneyInfo>>workerToMain())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onResponse((NetResponse<WinMoneyInfo>) o);
                    }

                    public void onResponse(NetResponse<WinMoneyInfo> response) throws Exception {
                        // A response code of 1000 hides the banner and sets state -1; any other
                        // response shows both views unless the date header is up.
                        if (response.getCode() == 1000) {
                            winMoneyState = -1;
                            closeWinMoney.setVisibility(View.GONE);
                            winMoneyImage.setVisibility(View.GONE);
                            return;
                        }
                        if (!isTitleHidden) {
                            closeWinMoney.setVisibility(View.VISIBLE);
                            winMoneyImage.setVisibility(View.VISIBLE);
                        }
                        // A failed response shows the win_money0 image with state 0, so a tap
                        // opens the challenge page; success sets state 1 and keeps the text that
                        // claimWinMoney sends back.
                        if (!response.isSuccess()) {
                            winMoneyImage.setImageResource(R.drawable.win_money0);
                            winMoneyState = 0;
                        } else {
                            winMoneyState = 1;
                            winMoneyImage.setImageResource(R.drawable.win_money1);
                            winMoneyText = response.getResult().getText();
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) throws Exception {
                        // On a network error the banner is hidden and treated as off until the
                        // next refresh.
                        winMoneyState = -1;
                        closeWinMoney.setVisibility(View.GONE);
                        winMoneyImage.setVisibility(View.GONE);
                    }
                }));
    }

    private void refreshAd() {
        // The request runs after AD_LOAD_DELAY_MS on the main handler.
        JZApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // VIP users get no ad: both views are hidden and no request is made.
                if (JZApp.requireUser().isVipUser()) {
                    rootView.findViewById(R.id.iv_ad).setVisibility(View.GONE);
                    rootView.findViewById(R.id.close_ad).setVisibility(View.GONE);
                    return;
                }
                final ImageView adImage = (ImageView) rootView.findViewById(R.id.iv_ad);
                final View closeAd = rootView.findViewById(R.id.close_ad);
                addDisposable(JZApp.getJzNetApi().getHomeAd()
                        .compose(JZApp.<NetResponse<AdInfo>>workerToMain())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                onResponse((NetResponse<AdInfo>) o);
                            }

                            public void onResponse(NetResponse<AdInfo> response) throws Exception {
                                if (response.isSuccess() && response.getResult() != null) {
                                    final AdInfo adInfo = response.getResult();
                                    //按广告类型显示自有广告，或请求讯飞接口获取相应广告
                                    if (TextUtils.equals(adInfo.getType(), "belnorex")) {
                                        if (adInfo.getOwnAd() != null && adInfo.getOwnAd().getState() == 1) {
                                            adImage.setVisibility(View.VISIBLE);
                                            closeAd.setVisibility(View.VISIBLE);
                                            com.bumptech.glide.Glide.with(activity).load(adInfo.getOwnAd().getImageUrl()).into(adImage);
                                            adImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AmountFormatter.openWebView(getContext(), "", adInfo.getOwnAd().getLinkUrl(), false);
                                                }
                                            });
                                            closeAd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    adImage.setVisibility(View.GONE);
                                                    closeAd.setVisibility(View.GONE);
                                                }
                                            });
                                        } else {
                                            adImage.setVisibility(View.GONE);
                                            closeAd.setVisibility(View.GONE);
                                        }
                                    } else if (TextUtils.equals(adInfo.getType(), "xunfei")) {
                                        //显示讯飞广告
                                        adQuery = new AQuery(getActivity());
                                        if (nativeAd == null) {
                                            nativeAd = new IFLYNativeAd(getActivity(), adInfo.getAdId(), AccountFragment.this);
                                        }
                                        nativeAd.loadAd(1);
                                    } else {
                                        adImage.setVisibility(View.GONE);
                                        closeAd.setVisibility(View.GONE);
                                    }
                                } else {
                                    // An unsuccessful response or a missing result hides the ad
                                    // views.
                                    adImage.setVisibility(View.GONE);
                                    closeAd.setVisibility(View.GONE);
                                }
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                onError((Throwable) o);
                            }

                            public void onError(Throwable e) throws Exception {
                                // On a request error the failure is logged and the ad views are
                                // hidden.
                                logger.error("读取失败", e);
                                adImage.setVisibility(View.GONE);
                                closeAd.setVisibility(View.GONE);
                            }
                        }));
            }
        }, AD_LOAD_DELAY_MS);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        // Both views are shown and the close button wired before the list is checked; an empty
        // list reuses the earlier ad if there is one, otherwise it hides them again and returns.
        final ImageView adImage = (ImageView) rootView.findViewById(R.id.iv_ad);
        final View closeAd = rootView.findViewById(R.id.close_ad);
        adImage.setVisibility(View.VISIBLE);
        closeAd.setVisibility(View.VISIBLE);
        closeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adImage.setVisibility(View.GONE);
                closeAd.setVisibility(View.GONE);
            }
        });
        if (list.size() > 0) {
            nativeAdData = list.get(0);
            Log.d("onADLoaded", "success-->" + nativeAdData.getImage());
        } else {
            Log.i("onADLoaded", "NOADReturn");
            if (nativeAdData == null) { // no ad loaded before either: nothing to show
                adImage.setVisibility(View.GONE);
                closeAd.setVisibility(View.GONE);
                return;
            }
        }

        // AQuery puts the ad's icon into iv_ad, and a click is reported to the SDK through the ad
        // object.
        adQuery.id(R.id.iv_ad).image(nativeAdData.getIcon(), false, true);
        adQuery.id(R.id.iv_ad).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nativeAdData.onClicked(v); // 点击上报
            }
        });

        // Down and up coordinates are passed to the SDK as parameters; returning false lets the
        // click listener still fire.
        adImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nativeAd.setParameter("ACTION_DOWN_X", e.getX() + "");
                        nativeAd.setParameter("ACTION_DOWN_Y", e.getY() + "");
                        break;
                    case MotionEvent.ACTION_UP:
                        nativeAd.setParameter("ACTION_UP_X", e.getX() + "");
                        nativeAd.setParameter("ACTION_UP_Y", e.getY() + "");
                        break;
                }

                return false;
            }
        });

        // 曝光上报
        if (nativeAdData.onExposured(adImage)) {
            Log.d("", "曝光成功");
        }
    }

    @Override
    public void onAdFailed(AdError adError) {
        // Logs the SDK error code and description, then hides both ad views.
        logger.error("onAdFailed:" + "error code->" + adError.getErrorCode() + ",error description->" + adError.getErrorDescription());
        rootView.findViewById(R.id.iv_ad).setVisibility(View.GONE);
        rootView.findViewById(R.id.close_ad).setVisibility(View.GONE);
    }


    /**
     * Swaps the divider for the loading row; hideLoading reverses this when the loading row is
     * visible.
     */
    private void showLoading() {
        View divider = ViewFinder.find(rootView, R.id.iv_divider);
        divider.setVisibility(View.GONE);
        ViewFinder.find(rootView, R.id.ll_loading).setVisibility(View.VISIBLE);
        ImageView dataLoading = ViewFinder.find(rootView, R.id.iv_dataloading);
        // The skin color is used unless the skin returns -1, in which case a light grey is used.
        int color = com.skin.loader.SkinManager.getInstance().getResourceManager().getColor("skin_color_data_loading");
        if (color == -1) {
            color = 0xffcccccc;
        }
        LoadingDrawable loadingDrawable = new LoadingDrawable(color);
        dataLoading.setImageDrawable(loadingDrawable);
        loadingDrawable.start();
    }

    /**
     * The same pill shows the budget for a personal book and the member count for a shared one.
     */
    private void refreshBookData() {
        if (!JZApp.requireUser().getUserExtra().isShareBook()) {
            loadBudgets();
        } else {
            loadShareMemberCount();
        }
    }

    private void loadShareMemberCount() {

        // Guard: the member count only makes sense for a shared book, so other calls are logged
        // and ignored.
        if (!JZApp.requireUser().getUserExtra().isShareBook()) {
            logger.error("loadShareMemberCount at not shareBook!!!");
            return;
        }
        String shareBookId = JZApp.requireUser().getUserExtra().getAccountBook().getBooksId();
        addDisposable(DataManager.getInstance().getShareBooksService().getShareMemberCount(getContext(), shareBookId)
                .compose(JZApp.<Integer>workerToMain())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer count) throws Exception {
                        TextView budgetText = ViewFinder.find(rootView, R.id.budget_msg);
                        com.skin.loader.ResourceManager skin = com.skin.loader.SkinManager.getInstance().getResourceManager();
                        // Skin color and background are applied only when the skin provides them,
                        // -1 and null meaning absent.
                        int color = skin.getColor("skin_color_text_second");
                        Drawable budgetBg = skin.getDrawableByName("skin_btn_budget_corner");
                        if (color != -1)
                            budgetText.setTextColor(color);
                        if (budgetBg != null) {
                            budgetText.setBackgroundDrawable(budgetBg);
                        }
                        // Shows the count with a suffix, for example 3 becomes "3人".
                        budgetText.setText(String.format(Locale.getDefault(), "%d人", count));
                    }
                }));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Key matches the one read back in onViewInflated.
        outState.putBoolean("mIsToAddRecord", toAddRecord);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Stops a running month summary query, and cancels Picasso loads tagged
        // "AccountMainListAdapter", before the views go away.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        Picasso.with(getContext()).cancelTag("AccountMainListAdapter");
        super.onDestroyView();
    }

    @Override
    protected void onSkinChanged() {
        super.onSkinChanged();
        // The cast assumes the image holds a LoadingDrawable or nothing; it is recolored only
        // while visible and only when the skin supplies a color.
        ImageView loadingImage = ViewFinder.find(rootView, R.id.iv_dataloading);
        LoadingDrawable loadingDrawable = (LoadingDrawable) loadingImage.getDrawable();
        if (loadingImage.getVisibility() == View.VISIBLE && loadingDrawable != null) {
            int loadingColor = com.skin.loader.SkinManager.getInstance().getResourceManager().getColor("skin_color_data_loading");
            if (loadingColor != -1)
                loadingDrawable.setColor(loadingColor);
        }
        // Redraws the rows so they take the new skin.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        ListView accountList = ViewFinder.find(rootView, R.id.account_list);

        // With the end summary banner inflated the list gets 126dp of top padding and the empty
        // picture 80dp more height; closeEndSummary sets the padding to 46dp and the offset to 0.
        if (endSummaryStub != null && endSummaryStub.getParent() == null) {
            accountList.setPadding(0, AmountFormatter.dpToPx(getContext(), 126), 0, 0);
            emptyListOffset = AmountFormatter.dpToPx(getContext(), 80);
        }

        ImageView imageView = ViewFinder.find(rootView, R.id.take_account);
        // Drawable kept so the pull listener can start and stop its animation.
        final TakeAccountDrawable drawable = new TakeAccountDrawable();
        imageView.setImageDrawable(drawable);
        ViewFinder.find(rootView, R.id.budget_msg).setOnClickListener(this);
        ViewFinder.find(rootView, R.id.account_books).setOnClickListener(this);
        ViewFinder.find(rootView, R.id.month_in).setOnClickListener(this);
        ViewFinder.find(rootView, R.id.month_out).setOnClickListener(this);
        // The toolbar and search button show unless arguments exist with "useCustomToolbar" false.
        if (getArguments() == null || getArguments().getBoolean("useCustomToolbar", true)) {
            ViewFinder.find(rootView, R.id.toolbar).setVisibility(View.VISIBLE);
            ViewFinder.find(rootView, R.id.iv_search).setOnClickListener(this);
        } else {
            ViewFinder.find(rootView, R.id.toolbar).setVisibility(View.GONE);
        }
        dateView = (TextView) rootView.findViewById(R.id.btn_date_time);
        itemHeight = getResources().getDimension(R.dimen.charge_flow_item_height);
        imageView.setOnClickListener(this);
        rootView.findViewById(R.id.calendar_container).setOnClickListener(this);
        // The adapter calls loadMore through this listener when it needs the next page.
        adapter = new AccountMainListAdapter(getContext());
        adapter.setListener(this);
        accountList.setAdapter(adapter);
        updateDayText();
        // A change of scroll state refreshes the pill and month summary; every scroll frame moves
        // the floating date header.
        accountList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                handleListScrollState(view);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateDateHeader(view, firstVisibleItem);
            }
        });
        updateEmptyListHeight();

        final ImageView emptyImage = ViewFinder.find(rootView, R.id.empty_list_main);
        final MainPullView mainPullView = ViewFinder.find(rootView, R.id.account_content);
        // While the empty picture is visible, pulling grows its height by the pull progress.
        mainPullView.setPullListener(new MainPullView.PullListener() {
            @Override
            public void onPull(float progress) {
                if (emptyImage.getVisibility() == View.VISIBLE) {
                    setTopPadding((int) progress);
                }
            }

            void setTopPadding(int padding) {
                // The tag holds the resting height stored by updateEmptyListHeight; with no tag
                // yet the picture is measured again instead.
                Object tag = emptyImage.getTag();
                if (tag != null) {
                    int normalHeight = (Integer) tag;
                    ViewGroup.LayoutParams layoutParams = emptyImage.getLayoutParams();
                    layoutParams.height = normalHeight + padding;
                    emptyImage.setLayoutParams(layoutParams);
                } else {
                    updateEmptyListHeight();
                }
            }

            @Override
            public void onPullStart() {
                setTopPadding(0);
                drawable.start();
            }

            @Override
            public void onPullEnd(boolean enough) {
                setTopPadding(0);
                drawable.stop();
                if (enough) {
                    Analytics.onEvent(JZApp.getContext(),"pull_add_record","下拉记一笔");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        ViewFinder.find(rootView, R.id.take_account).callOnClick();

                    } else {
                        ViewFinder.find(rootView, R.id.take_account).performClick();
                    }
                }
            }
        });

        updateBookIcon();
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Posted so both views have been laid out and their tops are real before the offset is
        // taken.
        accountList.post(new Runnable() {
            @Override
            public void run() {
                dateHeaderOffset = dateView.getTop() - mainPullView.getTop();
            }
        });
    }

    /**
     * 处理滚动逻辑
     */
    private void updateDateHeader(AbsListView view, int firstVisibleItem) {
        // No first child means the list shows nothing, so the header is hidden.
        View item = view.getChildAt(0);
        if (item == null) {
            setHeaderVisible(false);
            return;
        }
        // Scroll distance from the list top, for example itemHeight 60, first visible row 3 and
        // child top -20 give 200; it is truncated to whole pixels.
        float offset = itemHeight * firstVisibleItem - item.getTop();
        offset = (int) offset;
        // Any change in offset clears the add and edit highlights.
        if (lastScrollOffset != offset) {
            adapter.setHighlightAdd(-1);
            adapter.setHighlightEdit(-1);
            lastScrollOffset = offset;
        }
        // At the very top, within 10px of the list padding, the header hides and the banner
        // returns.
        if (firstVisibleItem == 0 && item.getTop() <= view.getPaddingTop() + 10) {
            setHeaderVisible(false);
        } else {
            setHeaderVisible(true);
        }
        // Row under the middle of the date view: offset 200, dateHeaderOffset 10, date view height
        // 40 and itemHeight 60 give (200 + 10 - 10) / 60 = 3.33, so row 3.
        int position = (int) ((offset + dateHeaderOffset + (dateView.getHeight() - itemHeight) / 2.0f) / itemHeight);
        List<ChargeListItem> items = adapter.getData();
        if (position >= 0 && position < items.size()) {
            // A type 0 row takes the date of the row after it; other rows use their own charge
            // date.
            Date date = items.get(position).type == 0 ? items.get(position + 1).chargeData.getDate() :
                    items.get(position).chargeData.getDate();
            // The tag caches the shown date, so the text is reformatted only when the day changes.
            Date lastDate = (Date) dateView.getTag();
            if (lastDate == null || date.getTime() != lastDate.getTime()) {
                dateView.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
                dateView.setTag(date);
            }
        }
    }

    private void handleListScrollState(AbsListView view) {
        // At the top the pill reloads its budget or member count.
        int firstVisibleItem = view.getFirstVisiblePosition();
        boolean isTop = firstVisibleItem == 0;
        if (isTop) {
            if (JZApp.requireUser().getUserExtra().isShareBook()) {
                loadShareMemberCount();
            } else {
                loadBudgets();
            }
        }
        List<ChargeListItem> items = adapter.getData();
        if (firstVisibleItem < 0 || firstVisibleItem >= items.size())
            return;
        // The month summary follows the date of the first visible row, using the next row for a
        // type 0 row. updateBudget is true away from the top, so the pill then shows that month's
        // balance instead of the budget.
        ChargeItemData data = items.get(items.get(firstVisibleItem).type == 0 ? firstVisibleItem + 1 : firstVisibleItem).chargeData;
        if (data != null && data.getDate() != selectedDate)
            loadMonthSummary(data.getDate(),!isTop);
    }

    private void updateDayText() {
        TextView day = ViewFinder.find(rootView, R.id.calendar);
        // Two digits: day 5 shows "05", day 12 shows "12".
        int dayInt = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        day.setText((dayInt <= 9 ? "0" : "") + dayInt);
    }

    private void updateBudgetMessage(BudgetOutData data) {
        // With no budget the pill reads "添加预算", which onClick matches exactly to open
        // AddBudgetActivity. Otherwise it shows what is left of the budget, so 1000 budget and
        // 1200 spent give "超支" followed by the formatted 200.
        TextView msg = ViewFinder.find(rootView, R.id.budget_msg);
        com.skin.loader.SkinManager.getInstance().getResourceManager();
        int textColor = AmountFormatter.getColor(getContext(), R.color.skin_color_text_primary);
        Drawable background = AmountFormatter.getDrawable(getContext(), R.drawable.skin_btn_budget_corner);
        msg.setTextColor(textColor);
        msg.setBackgroundDrawable(background);
        if (data == null) {
            msg.setText("添加预算");
        } else {
            double money = data.budget.getBudgetMoney() - data.outMoney;
            msg.setText((money >= 0 ? "剩余 " : "超支") + AmountFormatter.formatMoney(Math.abs(money)));
        }
    }

    @Override
    public boolean loadMore() {
        loadChargeList(adapter.getLastDate(), true, false);
        return true;
    }

    private void handleChargeChanged(BooksChangedEvent data) {
        // The empty picture is shown at once when the event type is 2 and nothing is listed,
        // before the reload answers.
        if (!toAddRecord) {
            if (data.type == 2 && adapter.isEmpty()) {
                ImageView emptyImage = ViewFinder.find(rootView, R.id.empty_list_main);
                ListView accountList = ViewFinder.find(rootView, R.id.account_list);
                adapter.setShowEmpty(false);
                adapter.setLoadMoreEnabled(false);
                emptyImage.setVisibility(View.VISIBLE);
                accountList.setVisibility(View.GONE);
                updateEmptyListHeight();
            }
        }
        if (!toAddRecord) {
            UserCharge charge = data.charge;
            pendingRecord = new PendingRecord(charge, data.type);
            // The reload covers getLoadedDays so rows the user had already scrolled to are kept.
            // Except for type 2, restorePendingPosition then scrolls to the changed charge.
            loadChargeItems(null, false, data.type != 2, getLoadedDays());
        }

        // Budgets are personal, so a shared book skips them; the month summary resets to the
        // current month.
        if (!JZApp.requireUser().getUserExtra().isShareBook()) {
            loadBudgets();
        }
        loadMonthSummary(new Date(), false);

    }

    private void loadChargeList(Date date, final boolean append, final boolean showSummary) {
        loadChargeItems(date, append, showSummary, DEFAULT_LOAD_DAYS);
    }

    /**
     * Queries charges for the user and book from the given date over the given number of days,
     * then turns them into list rows with ChargeListItem.fromCharges.
     */
    private void loadChargeItems(Date date, final boolean append, final boolean showSummary, int days) {
        final User user = JZApp.requireUser();
        String bookId = user.getUserExtra().getAccountBook().getBooksId();
        addDisposable(DataManager.getInstance()
                .getChargeService()
                .queryCharges(getContext(), user.getUserId(), date, days, bookId)
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return convert((List<ChargeItemData>) o);
                    }

                    List<ChargeListItem> convert(List<ChargeItemData> input) {
                        return ChargeListItem.fromCharges(input);
                    }
                })
                .compose(JZApp.workerToMain())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onResult((List<ChargeListItem>) o);
                    }

                    public void onResult(List<ChargeListItem> input) {
                        // An empty first page shows the empty state; an empty appended page means
                        // nothing older exists, so load more stops.
                        if (input == null || input.size() == 0) {
                            if (!append) {
                                showChargeList(null, false, showSummary);
                            } else {
                                adapter.setShowEmpty(false);
                                adapter.setLoadMoreEnabled(false);
                                pendingRecord = null; // all rows loaded: the record is not among them
                            }
                        } else {
                            // Non-empty results replace or extend the adapter data depending on
                            // append.
                            showChargeList(input, append, showSummary);
                        }
                    }
                }));

    }

    /**
     * Sets the empty picture's height from its aspect ratio once widths are known; a 300x200
     * drawable at width 600 with offset 80 and a 100px add button gives 400 + 80 + 50 + 1 = 531.
     * The height is also kept in the tag for the pull listener.
     */
    private void updateEmptyListHeight() {
        final ImageView add = ViewFinder.find(rootView, R.id.take_account);
        final ImageView empty = ViewFinder.find(rootView, R.id.empty_list_main);
        empty.post(new Runnable() {
            @Override
            public void run() {
                Drawable image = empty.getDrawable();
                if (image == null)
                    return;
                int imageHeight = (int) (1.0f * image.getIntrinsicHeight() / image.getIntrinsicWidth() * empty.getWidth()) + emptyListOffset;
                ViewGroup.LayoutParams layoutParams = empty.getLayoutParams();
                layoutParams.height = imageHeight + add.getHeight() / 2 + 1;
                empty.setLayoutParams(layoutParams);
                empty.setTag(layoutParams.height);
            }
        });
    }

    private void showChargeList(List<ChargeListItem> data, final boolean append, boolean showSummary) {
        ImageView emptyImage = ViewFinder.find(rootView, R.id.empty_list_main);
        ListView accountList = ViewFinder.find(rootView, R.id.account_list);
        // The adapter's empty row stays off in both cases, since the empty picture covers that
        // state.
        adapter.setShowEmpty(false);
        if (data == null || data.size() == 0) {
            adapter.setLoadMoreEnabled(false);
            emptyImage.setVisibility(View.VISIBLE);
            accountList.setVisibility(View.GONE);
            updateEmptyListHeight();
            adapter.setData(null, false);
            // An empty list has no date to float, so a visible header is hidden.
            if (dateView.getVisibility() == View.VISIBLE) {
                setHeaderVisible(false);
            }
        } else {
            emptyImage.setVisibility(View.GONE);
            accountList.setVisibility(View.VISIBLE);
            adapter.setLoadMoreEnabled(true);
            adapter.setData(data, append);
            // Both follow-ups are posted so they run after the adapter's new rows are laid out;
            // showSummary chooses between scrolling to the pending charge and just updating the
            // header.
            if (showSummary) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        restorePendingPosition();
                    }
                });
            } else {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshHeaderAfterLayout();
                    }
                });
            }
        }
    }

    /**
     * Looks for the pending charge in the loaded rows. If it is missing, the next page is appended
     * with showSummary true, which returns here, so paging continues until the row is found or an
     * empty page clears pendingRecord.
     */
    private void restorePendingPosition() {
        if (pendingRecord == null)
            return;
        final PendingRecord record = pendingRecord;
        final int position = adapter.indexOfCharge(pendingRecord.charge);
        if (position < 0) {
            loadChargeList(adapter.getLastDate(), true, true);
        } else {
            pendingRecord = null;
            ListView listView = ViewFinder.find(rootView, R.id.account_list);
            // Leaves two rows above the target, for example position 5 selects row 3, and position
            // 1 selects row 0.
            listView.setSelection(Math.max(0, position - 2));
            // The animation is posted so the selected rows exist; chargeType 0 plays the add
            // animation and any other value the edit one.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (record.chargeType == 0) {
                        adapter.showAddAnim(position);
                    } else {
                        adapter.showEditAnim(position);
                    }
                }
            });
        }
    }

    /**
     * Re-runs the header logic once the new data is laid out.
     */
    private void refreshHeaderAfterLayout() {
        ListView listView = ViewFinder.find(rootView, R.id.account_list);
        updateDateHeader(listView, listView.getFirstVisiblePosition());
    }

    /**
     * A budget whose bill type is "all" covers every category.
     */
    private boolean isAllBillType(Budget budget) {
        return budget.getBillType().equals("all");
    }

    /**
     * The query needs a context and applies to personal books only.
     */
    private void loadBudgets() {
        if (getContext() == null) {
            return;
        }
        final User user = JZApp.requireUser();
        if (user.getUserExtra().isShareBook()) {
            return;
        }
        addDisposable(DataManager.getInstance()
                .getBudgetService()
                .queryBudgets(getContext(), user.getUserId(), user.getUserExtra().getCurBooksType(), new Date())
                .toFlowable()
                .flatMap(new Function<List<Budget>, Flowable<List<Budget>>>() {
                    @Override
                    public Flowable<List<Budget>> apply(List<Budget> budgets) throws Exception {
                        // Moves each "all" budget ahead of its type's group: type 0 to index 0,
                        // type 1 to the count of type 0 budgets, others after both counts. For [A
                        // type 0, B type 0 all, C type 1 all]: A gives [A]; B goes to 0 giving [B,
                        // A]; C goes to index 2 giving [B, A, C].
                        List<Budget> arrayList = new LinkedList<>();
                        //将 billType 为 all 的预算按 type 依次移到前面
                        if (budgets.size() > 0) {
                            int pos1 = 0, pos2 = 0;
                            for (Budget b : budgets) {
                                arrayList.add(b);
                                Budget s = arrayList.get(arrayList.size() - 1);
                                if (s.getType() == 0) {
                                    pos1++;
                                    if (isAllBillType(s)) {
                                        arrayList.remove(s);
                                        arrayList.add(0, s);
                                    }
                                } else {
                                    if (s.getType() == 1) {
                                        pos2++;
                                        if (isAllBillType(s)) {
                                            arrayList.remove(s);
                                            arrayList.add(pos1, s);
                                        }
                                    } else {
                                        if (isAllBillType(s)) {
                                            arrayList.remove(s);
                                            arrayList.add(pos1 + pos2, s);
                                        }
                                    }
                                }
                            }
                        }
                        return Flowable.just(arrayList);
                    }
                })
                .flatMap(new Function<List<Budget>, Flowable<Budget>>() {
                    @Override
                    public Flowable<Budget> apply(List<Budget> budgets) throws Exception {
                        return Flowable.fromIterable(budgets);
                    }
                })
                .map(new Function<Budget, BudgetOutData>() {
                    @Override
                    public BudgetOutData apply(Budget budget) throws Exception {
                        // Blocks for the spending total between the budget's start and end dates
                        // for its bill type; the chain subscribes on the worker thread.
                        double totalSum = DataManager.getInstance().getChargeService()
                                .queryMonthTotal(getContext(), user.getUserId(), user.getUserExtra().getCurBooksType(), budget.getStartDate(), budget.getEndDate(), budget.getBillType())
                                .blockingGet();
                        return new BudgetOutData(budget, totalSum);
                    }
                })
                .toList()
                .subscribeOn(JZApp.workerThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .unsubscribeOn(JZApp.workerThread())
                .subscribe(new Consumer<List<BudgetOutData>>() {
                    @Override
                    public void accept(List<BudgetOutData> budgetOutData) throws Exception {
                        // The pill is updated first, then a reminder dialog is offered if a budget
                        // qualifies.
                        updateBudgetSummary(budgetOutData);
                        pickBudgetToRemind(budgetOutData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.error("getBudgetWithDate failed->", throwable);
                        ToastUtils.makeText(getContext(), "读取预算支出数据失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Takes the first budget whose remainder has reached its remind amount and that was not
     * reminded before; budget 1000, spent 850 and remind 200 leave 150, and 150 - 200 is below 0,
     * so it qualifies. Passing null shows nothing.
     */
    private void pickBudgetToRemind(List<BudgetOutData> budgetOutDataList) {
        BudgetOutData remindBudget = null;
        if (budgetOutDataList.size() > 0) {
            for (BudgetOutData budgetOutData : budgetOutDataList) {
                double remain = budgetOutData.budget.getBudgetMoney() - budgetOutData.outMoney;
                if (remain - budgetOutData.budget.getRemindMoney() <= 0 && budgetOutData.budget.getHasRemind() == 0) {
                    remindBudget = budgetOutData;
                    break;
                }
            }
        }
        showBudgetDialog(remindBudget);
    }

    /**
     * Shows the first overspent budget if any, otherwise the head of the reordered list; an empty
     * list passes null, which shows the add-budget label.
     */
    private void updateBudgetSummary(List<BudgetOutData> budgetOutDataList) {
        BudgetOutData show = null;
        if (budgetOutDataList.size() > 0) {
            for (BudgetOutData budgetOutData : budgetOutDataList) {
                if (budgetOutData.budget.getBudgetMoney() < budgetOutData.outMoney) {
                    show = budgetOutData;
                    break;
                }
            }
            if (show == null)
                show = budgetOutDataList.get(0);
        }
        updateBudgetMessage(show);
    }

    /**
     * selectedDate is recorded before the query, so a scroll that comes before the answer compares
     * against the new month.
     */
    private void loadMonthSummary(final Date date, final boolean updateBudget) {
        if (getContext() == null) {
            return;
        }
        selectedDate = date;

        final User user = JZApp.requireUser();
        String bookId = user.getUserExtra().getAccountBook().getBooksId();
        // Only the latest summary request may update the row.
        if (loadDisposable != null && !loadDisposable.isDisposed())
            loadDisposable.dispose();

        Flowable<double[]> model;
        // A shared book sums over the whole book; a personal one over the user's charges in the
        // book.
        if (JZApp.requireUser().getUserExtra().isShareBook()) {
            model = DataManager.getInstance().getChargeService().queryMonthSummaryByBook(getContext(), bookId, date);
        } else {
            model = DataManager.getInstance().getChargeService().queryMonthSummary(getContext(), user.getUserId(), bookId, date);
        }
        loadDisposable = model.compose(JZApp.<double[]>workerToMain())
                .subscribe(new Consumer<double[]>() {
                    @Override
                    public void accept(double[] sums) throws Exception {
                        Context ctx = getContext();
                        if (ctx == null)
                            return;
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        // Calendar months count from 0, so 1 is added; January gives "1月收入".
                        String monthIn = (cal.get(Calendar.MONTH) + 1) + "月收入";
                        String monthOut = (cal.get(Calendar.MONTH) + 1) + "月支出";
                        ((TextView) ViewFinder.find(rootView, R.id.month_income)).setText(monthIn);
                        ((TextView) ViewFinder.find(rootView, R.id.month_spend)).setText(monthOut);
                        ((TextView) ViewFinder.find(rootView, R.id.income_money)).setText(AmountFormatter.formatMoney(sums[0]));
                        ((TextView) ViewFinder.find(rootView, R.id.spend_money)).setText(AmountFormatter.formatMoney(sums[1]));
                        // Away from the top the pill shows income minus spending, for example 5000
                        // and 3200 give 1800; when spending exceeds income a different color and
                        // background are used.
                        if (updateBudget) {
                            TextView budget = ViewFinder.find(rootView, R.id.budget_msg);
                            budget.setText((cal.get(Calendar.MONTH) + 1) + "月结余:" + AmountFormatter.formatMoney(sums[0] - sums[1]));
                            if (sums[0] < sums[1]) {
                                budget.setTextColor(ContextCompat.getColor(ctx, R.color.jieyu));
                                budget.setBackgroundResource(R.drawable.btn_full_round_corner_jieyu);
                            } else {
                                budget.setTextColor(ContextCompat.getColor(ctx, R.color.yusuan));
                                budget.setBackgroundResource(R.drawable.btn_full_round_corner_yusuan);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.makeText(JZApp.getContext(), "读取收入支出数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Writes the budget back so its hasRemind flag persists; the callbacks only log.
     */
    private void updateBudgetRemindFlag(Budget budget) {
        addDisposable(DataManager
                .getInstance()
                .getBudgetService()
                .updateBudget(getContext(), budget)
                .subscribeOn(JZApp.workerThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        new Logger().info("integer ->" + integer);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        new Logger().error("updateBudget failed ->", throwable);
                    }
                }));
    }

    /**
     * On dismiss the budget is marked reminded and saved, so pickBudgetToRemind passes over it
     * next time.
     */
    private void showBudgetDialog(final BudgetOutData data) {
        if (data == null) {
            return;
        }

        BudgetRemindDialog budgetRemindDialog = new BudgetRemindDialog(getActivity());
        budgetRemindDialog.setData(data);
        budgetRemindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Budget budget = data.budget;
                budget.setHasRemind(1);
                updateBudgetRemindFlag(budget);
            }
        });

        // Shown only once per fragment instance, guarded by isDialogShown.
        if (!budgetRemindDialog.isShowing() && !isDialogShown) {
            budgetRemindDialog.show();
            isDialogShown = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_win_money:
                // State 1 claims the reward; any other state opens the challenge page.
                if (winMoneyState == 1) {
                    claimWinMoney();
                } else {
                    AmountFormatter.openWebView(getContext(), "连续记账挑战赛", AppConstants.bonusesUrl, true);
                    Analytics.onEvent(context, "home_continuous_billing_check", "首页连续记账活动打卡");
                }
                break;
            case R.id.close_win_money:
                showCloseWinMoneyDialog();
                break;
            case R.id.calendar_container:
                Analytics.onEvent(getContext(), "main_calendar", "首页-日历");
                startActivity(new Intent(getContext(), DayChargeActivity.class));
                break;
            case R.id.take_account:
                Analytics.onEvent(getContext(), "main_add_record", "首页-记一笔");
                // Opens the add screen with a custom transition and sets toAddRecord, so
                // bus-driven reloads wait for the result.
                startActivityForResult(new Intent(getContext(), AddRecordActivity.class), requestAddRecord);
                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
                toAddRecord = true;
                break;
            case R.id.iv_search:
                context.startActivity(new Intent(context, SearchActivity.class));
                break;
            // A shared book opens the member list; otherwise the pill's text picks the target: the
            // add-budget label opens AddBudgetActivity, a month balance containing "结余" does
            // nothing, anything else opens BudgetActivity.
            case R.id.budget_msg:
                if (JZApp.requireUser().getUserExtra().isShareBook()) {
                    Analytics.onEvent(JZApp.getContext(), "sb_home_member_count", "共享记账-首页-共享账本人数");
                    startActivity(ShareBooksMbListActivity.getStartIntent(getContext()));
                } else {
                    Analytics.onEvent(getContext(), "tab_budget", "首页-预算");
                    String msg = ((TextView) ViewFinder.find(rootView, R.id.budget_msg)).getText().toString();
                    if ("添加预算".equals(msg)) {
                        startActivity(AddBudgetActivity.getStartIntent(getContext(), null));
                    } else if (msg.contains("结余")) {

                    } else {
                        startActivity(new Intent(getContext(), BudgetActivity.class));
                    }
                }
                break;
            case R.id.month_in:
                openMonthDetail(true);
                break;
            case R.id.month_out:
                openMonthDetail(false);
                break;
            case R.id.account_books:
                Analytics.onEvent(getContext(), "open_account_books", "首页-打开账本");
                JZApp.getAppStatus().post(new OpenDrawerEvent());
                break;
            // The end summary banner: close hides it, and the summary opens only for registered
            // users, others get the login dialog.
            case R.id.btn_close:
                closeEndSummary();
                break;
            case R.id.tv_end_summary:
                if (JZApp.requireUser().isUserRegistered()) {
                    startActivity(EndSummaryActivity.getStartIntent(getContext(), "https://billing.example/app/bill/index.html", "2017年账单"));
                } else {
                    ((MainActivity) getActivity()).showLoginDialog("亲爱的用户，请登录后再查看2017年账单吧！");
                }
                break;
            default:
                break;
        }
    }

    private void showCloseWinMoneyDialog() {
        // Confirming writes "0" to sp_win_money, so later refreshWinMoney calls hide the banner,
        // and sets state -1 so setHeaderVisible leaves it hidden.
        final Dialog dialog = new Dialog(getContext(), R.style.dialog2);
        dialog.setContentView(R.layout.dialog_close_win_money);
        dialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.close_win_money).setVisibility(View.GONE);
                rootView.findViewById(R.id.iv_win_money).setVisibility(View.GONE);
                PreferenceUtils.putString(getContext(), "sp_win_money", "0");
                winMoneyState = -1;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void claimWinMoney() {
        final ImageView winMoneyImage = (ImageView) rootView.findViewById(R.id.iv_win_money);
        // The image stays disabled until the claim answers or fails, blocking repeat taps.
        winMoneyImage.setEnabled(false);
        final long clickTime = System.currentTimeMillis();
        addDisposable(JZApp.getJzNetApi().checkInWinMoney(JZApp.getUserToken(), winMoneyText)
                .compose(JZApp.<NetResponse>workerToMain())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onResponse((NetResponse) o);
                    }

                    public void onResponse(NetResponse response) throws Exception {
                        // On success the claimable image stays, and if the answer came within one
                        // second of the tap the challenge page opens too; the server's message is
                        // toasted either way.
                        if (response.isSuccess()) {
                            winMoneyImage.setImageResource(R.drawable.win_money1);
                            if (System.currentTimeMillis() - clickTime <= 1000) {
                                AmountFormatter.openWebView(getContext(), "连续记账挑战赛", AppConstants.bonusesUrl, true);
                            }
                        }
                        ToastUtils.makeText(getContext(), response.getDesc(), Toast.LENGTH_SHORT).show();
                        winMoneyImage.setEnabled(true);
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) throws Exception {
                        winMoneyImage.setEnabled(true);
                    }
                }));
    }

    private void openMonthDetail(boolean isIn) {
        // Compares the shown text with "0.00" and refuses to open a month with no income or
        // spending.
        if (isIn) {
            if (((TextView) ViewFinder.find(rootView, R.id.income_money)).getText().toString().equals("0.00")) {
                ToastUtils.makeText(getContext(), "该月暂无收入哦", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (((TextView) ViewFinder.find(rootView, R.id.spend_money)).getText().toString().equals("0.00")) {
                ToastUtils.makeText(getContext(), "该月暂无支出哦", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Opens the first day of the summary's month at start of day, for example the 17th at
        // 14:30 becomes the 1st at 00:00; type 0 is income and 1 is spending.
        Calendar cal = Calendar.getInstance();
        if (selectedDate != null) {
            cal.setTime(selectedDate);
        }
        DateFormats.toStartOfDay(cal);
        cal.set(Calendar.DATE, 1);
        Date date = cal.getTime();
        User user = JZApp.requireUser();
        startActivity(Form2BookMonthChargesActivity.getStartIntent(getContext(), user.getUserId(), user.getBooksType(), date, isIn ? 0 : 1));
    }

    /**
     * Undoes the extra padding and picture height, re-measures the picture, and stores a per-user
     * flag that it was closed.
     */
    private void closeEndSummary() {
        if (endSummaryStub != null) {
            endSummaryStub.setVisibility(View.GONE);
            ListView accountList = ViewFinder.find(rootView, R.id.account_list);
            accountList.setPadding(0, AmountFormatter.dpToPx(getContext(), 46), 0, 0);
            emptyListOffset = 0;
            updateEmptyListHeight();
            PreferenceUtils.putBoolean(getContext(), "endSummaryClosed2018" + JZApp.requireUser().getUserId(), true);
        }
    }

    /**
     * true shows the floating date and hides the
     * win-money pair, and false does the reverse. The pair is only touched while winMoneyState is
     * not -1, so an entry that was turned off stays hidden.
     */
    private void setHeaderVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the date view's size, so updateDateHeader can still
        // read its height.
        isTitleHidden = visible;
        dateView.animate().cancel();
        if (visible) {
            if (winMoneyState != -1) {
                rootView.findViewById(R.id.close_win_money).setVisibility(View.GONE);
                rootView.findViewById(R.id.iv_win_money).setVisibility(View.GONE);
            }
            dateView.setVisibility(View.VISIBLE);
        } else {
            if (winMoneyState != -1) {
                rootView.findViewById(R.id.close_win_money).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.iv_win_money).setVisibility(View.VISIBLE);
            }
            dateView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes clear toAddRecord, even when the user cancels.
        if (requestCode == requestAddRecord || requestCode == requestEditRecord) {
            toAddRecord = false;
            if (resultCode == Activity.RESULT_OK) {
                int type = requestCode == requestAddRecord ? 0 : 1;
                UserCharge charge = data.getParcelableExtra("RESULT_ADD_RECORD");
                // Special-type charges are not scrolled to; every other result becomes the pending
                // record.
                if (!charge.isSpecialTypeCharge()) {
                    pendingRecord = new PendingRecord(charge, type);
                }
                // Reloading the first page with showSummary true leads to restorePendingPosition.
                loadChargeList(null, false, true);
                loadMonthSummary(new Date(),false);
                showNotificationHint();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onRecordEdit(RecordData data) {
        // Marks a screen as open before starting the edit activity for the charge's id.
        toAddRecord = true;
        startActivityForResult(AddRecordActivity.getStartIntent(getContext(), data.item.getId())
                , requestEditRecord);
    }

    /**
     * A changed charge can change spending, so personal budgets reload.
     */
    private void onChargeChanged(ChargeEvent data) {
        if (!JZApp.requireUser().getUserExtra().isShareBook()) {
            loadBudgets();
        }
    }

    private void onAccountChanged(BooksRefreshEvent data) {
        // Only a successful refresh reloads; the charge reload covers the days already loaded and
        // does not scroll.
        if (data.success) {
            hideLoading();
            updateDayText();
            loadChargeItems(null, false, false, getLoadedDays());
            refreshBookData();
            loadMonthSummary(new Date(),false);
            updateBookIcon();
        }
    }

    /**
     * One more than the calendar days between the last loaded date and today, raised to at
     * least DEFAULT_LOAD_DAYS. The result is passed as the days argument of loadChargeItems, so
     * it covers every day already loaded.
     */
    private int getLoadedDays() {
        // An empty adapter uses today, giving 1 and then the default 7; a last date 10 days back
        // gives 11.
        Date last = adapter.getLastDate();
        int diff = DateFormats.daysBetween(new Date(), last == null ? new Date() : last) + 1;
        return Math.max(diff, DEFAULT_LOAD_DAYS);
    }

    /**
     * Pairs a charge with its change type for restorePendingPosition; 0 means added.
     */
    private static class PendingRecord {

        private final UserCharge charge;
        private final int chargeType;

        PendingRecord(UserCharge charge, int type) {
            this.charge = charge;
            chargeType = type;
        }
    }
    
    /**
     * With notifications on, the shortcut offer follows directly; otherwise the settings dialog is
     * offered once, and later calls go to the shortcut offer.
     */
    private void showNotificationHint() {
        if (NotificationUtils.isEnabled()) {
            createShortcut();
        } else {
            if(PreferenceUtils.getBoolean(getContext(),"SP_CREATE_NOTIFICATION",false)){
                createShortcut();
                return;
            }
            // The flag is set before showing, so the dialog appears only once even if ignored.
            PreferenceUtils.putBoolean(getContext(),"SP_CREATE_NOTIFICATION",true);
            final NotificationDialog dialog = new NotificationDialog(getContext());
            dialog.findViewById(R.id.tv_notification).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system details page for this app's package, where notifications
                    // can be turned on.
                    Intent localIntent = new Intent();
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", JZApp.getContext().getPackageName(), null));
                    getContext().startActivity(localIntent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Offered at most once: the flag is set before the dialog, so declining also stops later
     * offers.
     */
    private void createShortcut() {
        Context ctx = getContext();
        if (PreferenceUtils.getBoolean(ctx, "SP_CREATE_SHORT_CUT", false))
            return;
        PreferenceUtils.putBoolean(ctx, "SP_CREATE_SHORT_CUT", true);
        new MessageDialog(ctx)
                .setMessage("创建桌面快捷图标，可实现2秒记账，是否创建？")
                .setPositiveButton("创建", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Pinning is requested only when the launcher supports it; the fixed
                        // shortcut id and the URI from AmountFormatter.buildUri for
                        // AddRecordActivity define it.
                        if (ShortcutManagerCompat.isRequestPinShortcutSupported(getContext())) {
                            Intent intent = new Intent(getContext(), StartActivity.class);
                            intent.setAction(shortcutAction);
                            intent.setData(AmountFormatter.buildUri(AddRecordActivity.class, null));
                            ShortcutInfoCompat pinShortcutInfo = new ShortcutInfoCompat.Builder(getContext(), "lormevio only id")
                                    .setIcon(IconCompat.createWithResource(getContext(), R.mipmap.ic_launcher))
                                    .setShortLabel("记一笔")
                                    .setIntent(intent)
                                    .build();
                            ShortcutManagerCompat.requestPinShortcut(getContext(), pinShortcutInfo, null);
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void hideLoading() {
        // Acts only while the loading row shows: stops and clears the drawable, hides the row,
        // then starts a book sync whose result is ignored.
        if (ViewFinder.find(rootView, R.id.ll_loading).getVisibility() == View.VISIBLE) {
            View divider = ViewFinder.find(rootView, R.id.iv_divider);
            divider.setVisibility(View.VISIBLE);
            ImageView dataLoading = ViewFinder.find(rootView, R.id.iv_dataloading);
            LoadingDrawable loadingDrawable = (LoadingDrawable) dataLoading.getDrawable();
            if (loadingDrawable != null) {
                loadingDrawable.stop();
                dataLoading.setImageDrawable(null);
            }
            ViewFinder.find(rootView, R.id.ll_loading).setVisibility(View.GONE);
            String userId = JZApp.requireUser().getUserId();
            DataManager.getInstance().getSyncService().syncBooks(getContext(), userId).subscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before the view is inflated.
        if (rootView == null) {
            return;
        }
        // A non-negative header position from the adapter asks it to refresh its pending state.
        if (adapter.getHeaderPosition() >= 0) {
            adapter.refreshPending();
        }
        if (needsRefreshOnResume) {
            setHeaderVisible(false);
            needsRefreshOnResume = false;
        }
    }

    private void handleBookChange(BooksEvent data) {
        // Only action 2 is handled: it refreshes the book icon and pill, and a shared book gets
        // the member hint.
        if (data.action == 2) {
            if (dateView.getVisibility() == View.VISIBLE)
                needsRefreshOnResume = true;
            updateBookIcon();
            refreshBookData();
            if (data.isShare) {
                showShareMemberHint();
            }
        }
    }

    private void showShareMemberHint() {
        // Posted so it runs after the current change; it skips when the fragment is not resumed or
        // the hint was already dismissed.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (!isResumed())
                    return;
                if (PreferenceUtils.getBoolean(getContext(), "SP_ADD_SHARE_MEMBER_HINT", false))
                    return;
                ViewParent parent = (ViewParent) AccountFragment.this.rootView;
                DrawerLayout drawerLayout = null;
                // Walks up the parents to the drawer_layout view and closes its drawers so the tip
                // is not covered.
                while ((parent = parent.getParent()) != null) {
                    if (parent instanceof View && ((View) parent).getId() == R.id.drawer_layout) {
                        if (parent instanceof DrawerLayout) {
                            drawerLayout = (DrawerLayout) parent;
                            break;
                        }
                    }
                }
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                TextView view = ViewFinder.find(AccountFragment.this.rootView, R.id.budget_msg);
                // Anchors the tip at the pill; dismissing it stores the flag so it shows once.
                new TipPopup(AccountFragment.this.getContext(), "点击添加账本成员", 0)
                        .showAt(view, 0, 0, Gravity.CENTER)
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                PreferenceUtils.putBoolean(getContext(), "SP_ADD_SHARE_MEMBER_HINT", true);
                            }
                        });
            }
        });
    }

    private void updateBookIcon() {
        // An out-of-range parent type falls back to icon 0.
        JZImageView icon = ViewFinder.find(rootView, R.id.account_books);
        UserExtra userExtra = JZApp.requireUser().getUserExtra();

        int bookParentType = userExtra.getAccountBook().getParentType();
        String[] icons = getResources().getStringArray(R.array.bookParentIcon);
        if (bookParentType < 0 || bookParentType >= icons.length)
            bookParentType = 0;
        String iconName = icons[bookParentType];

        int iconColor;
        String color = userExtra.getAccountBook().getColor();
        // An empty color leaves the icon as it was; a list such as "#FF8800,#FFAA00" uses its
        // first entry.
        if (TextUtils.isEmpty(color))
            return;
        if (color.contains(",")) {
            iconColor = Color.parseColor(color.split(",")[0]);
        } else {
            iconColor = Color.parseColor(color);
        }
        icon.setImageState(new JZImageView.ImageStateBuilder()
                .imageName(iconName)
                .tintColor(iconColor));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean oldValue = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (oldValue != isVisibleToUser)
            JZApp.getAppStatus().post(new VoiceToggleEvent(isVisibleToUser));
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {

    }

    private void scrollToTop() {
        // Scrolls only when this fragment is the pager's first page in MainActivity.
        MainActivity mainActivity = (MainActivity) activity;
        if (mainActivity != null && mainActivity.getCurrentPagerItem() == 0) {
            ListView listView = ViewFinder.find(rootView, R.id.account_list);
            listView.smoothScrollToPosition(0);
        }
    }

    /**
     * AnimatorListener with empty start and end; cancel forwards to end and repeat to start, so a
     * subclass overriding end also handles cancel.
     */
    private class AnimationEndAdapter implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            onAnimationStart(animation);
        }
    }
}

/*
 * Builds and renders the menu of the "mine" page. The constructor creates the built-in entries,
 * each with an icon resource, a title, a dot flag and a click handler, and passes them to the base
 * list adapter. Later calls change that list in place: updateItems puts entries with icon resource
 * 0 at the top, updateWalletItem rebuilds the wallet entry from a wallet response, and setSkinDot
 * toggles the skin entry's dot. Entries are found by icon resource rather than by title, so the
 * drawable ids act as identities. getView loads local icons by resource and icon-0 entries by URI
 * through Picasso, and can tint icons from the current skin.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.MineMenuItem;
import com.lormevio.accounting.data.WalletInfo;
import com.lormevio.accounting.jz.FishChoiceActivity;
import com.lormevio.accounting.jz.HelpAndFeedbackActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.LoginsActivity;
import com.lormevio.accounting.jz.LovePraiseActivity;
import com.lormevio.accounting.jz.WalletActivity;
import com.lormevio.accounting.jz.autoAccount.AutoAccountConfigActivity;
import com.lormevio.accounting.jz.setup.BindInputPhoneActivity;
import com.lormevio.accounting.jz.skin.SkinListActivity;
import com.lormevio.accounting.jz.vip.VipCenterActivity;
import com.lormevio.accounting.jz.wish.WishRecordActivity;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.ui.JZImageView;
import com.lormevio.accounting.utils.Analytics;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.PreferenceUtils;
import com.lormevio.accounting.utils.StringUtils;
import com.lormevio.accounting.utils.ToastUtils;
import com.skin.loader.SkinManager;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MineMenuAdapter extends BaseListAdapter<MineMenuItem> {

    /**
     * When true, getView tints icons with the skin's "skin_color_text_second" color; setTintIcons
     * changes it and redraws.
     */
    private boolean tintIcons;
    /**
     * Saved to preferences only when the skin entry is tapped, and only if it is positive.
     */
    private int skinVersion;

    /**
     * Tag attached to the Picasso requests for remote icons.
     */
    public static final String TAG = "MineMenuAdapter";

    public static final String VIP_CENTER_TITLE = "会员中心";
    public static final String WALLET_TITLE = "我的钱包";
    public static final String FISH_CHOICE_TITLE = "鱼仔精选";
    public static final String WISH_TITLE = "心愿存钱";
    public static final String PERIOD_ACCOUNT_TITLE = "周期记账";
    public static final String THEME_SKIN_TITLE = "主题皮肤";
    public static final String HELP_FEEDBACK_TITLE = "帮助与反馈";
    public static final String LOVE_PRAISE_TITLE = "爱的鼓励";

    public MineMenuAdapter(Context context, boolean tintIcons) {
        super(context);
        this.tintIcons = tintIcons;
        List<MineMenuItem> items = createMenuItems(context);
        setData(items, false);
    }

    private List<MineMenuItem> createMenuItems(final Context context) {
        List<MineMenuItem> items = new LinkedList<>();
        items.add(new MineMenuItem(R.drawable.ic_vip, false,
                getIconUri(R.drawable.ic_vip), false, VIP_CENTER_TITLE, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(getContext(), "my_vip_center", "我的-会员中心");
                getContext().startActivity(VipCenterActivity.newIntent(getContext()));
            }
        }));

        items.add(new MineMenuItem(R.drawable.ic_wallet, true,
                getIconUri(R.drawable.ic_wallet), false, WALLET_TITLE, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered users get only a network-dependent toast here; unregistered users see
                // a login prompt and then the login screen.
                if (JZApp.getCurrentUser().isUserRegistered()) {
                    if (AmountFormatter.isNetworkAvailable(context)) {
                        Toast.makeText(context, "数据请求中...", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.network_not_connected, Toast.LENGTH_LONG).show();
                    }
                } else {
                    ToastUtils.showToast(Toast.makeText(getContext(), "请先登录", Toast.LENGTH_LONG), 1000);
                    // The one-second delay matches the duration passed for the toast, so the login
                    // screen opens after the prompt has been shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startIntent(LoginsActivity.createIntent(getContext(), 0, false));
                        }
                    }, 1000L);
                }
            }
        }));

        // The dot flag comes from preferences and defaults to true, so the dot shows until the
        // first tap stores false.
        final MineMenuItem fishItem = new MineMenuItem(R.drawable.ic_fish_choice, true,
                getIconUri(R.drawable.ic_fish_choice), PreferenceUtils.getBoolean(getContext(), "SP_FISH_CHOICE_DOT", true),
                FISH_CHOICE_TITLE, null, null);
        fishItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent(FishChoiceActivity.getStartIntent(MineMenuAdapter.this.context));
                // Clearing both the item's flag and the stored preference hides the dot now and
                // keeps it hidden when the menu is rebuilt.
                fishItem.setShowDot(false);
                PreferenceUtils.putBoolean(getContext(), "SP_FISH_CHOICE_DOT", false);
                notifyDataSetChanged();
            }
        });
        items.add(fishItem);

        items.add(new MineMenuItem(R.drawable.ic_pifu_def, false,
                getIconUri(R.drawable.ic_pifu_def), true, THEME_SKIN_TITLE, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A skinVersion of 0 leaves the stored preference unchanged.
                if (skinVersion > 0) {
                    PreferenceUtils.putString(getContext(), "SP_SKIN_VERSION", "" + skinVersion);
                }
                Intent intent = new Intent(getContext(), SkinListActivity.class);
                startIntent(intent);
            }
        }));

        items.add(new MineMenuItem(R.drawable.ic_wish_def, true,
                getIconUri(R.drawable.ic_wish_def), false, WISH_TITLE, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WishRecordActivity.class);
                startIntent(intent);
                Analytics.onEvent(JZApp.getContext(), "mine_wish", "心愿");
            }
        }));

        items.add(new MineMenuItem(R.drawable.ic_zhouqi_mine, true,
                getIconUri(R.drawable.ic_zhouqi_mine), false, PERIOD_ACCOUNT_TITLE, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared books cannot use periodic bookkeeping, so the user gets a toast instead
                // of the configuration screen.
                if (JZApp.getCurrentUser().getUserExtra().isShareBook()) {
                    ToastUtils.makeText(getContext().getApplicationContext(),
                            "共享账本暂无法设置周期记账", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getContext(), AutoAccountConfigActivity.class);
                    startIntent(intent);
                }
            }
        }));

        items.add(new MineMenuItem(R.drawable.ic_fankui_def, false,
                getIconUri(R.drawable.ic_fankui_def), false, HELP_FEEDBACK_TITLE, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HelpAndFeedbackActivity.class);
                startIntent(intent);
            }
        }));
        // Same dot pattern as the fish entry, stored under its own preference key.
        final MineMenuItem loveItem = new MineMenuItem(R.drawable.ic_haoping_def, true,
                getIconUri(R.drawable.ic_haoping_def), PreferenceUtils.getBoolean(getContext(), "SP_LOVE_PRISE_DOT", true),
                LOVE_PRAISE_TITLE, null, null);
        loveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(getContext(), "love_praise_click", "爱的鼓励");
                Intent intent = new Intent(getContext(), LovePraiseActivity.class);
                startIntent(intent);
                PreferenceUtils.putBoolean(getContext(), "SP_LOVE_PRISE_DOT", false);
                loveItem.setShowDot(false);
                notifyDataSetChanged();
            }
        });
        items.add(loveItem);
        return items;
    }

    private Uri getIconUri(@DrawableRes int iconId) {
        return Uri.parse("android.resource://" + getContext().getPackageName() + "/drawable/" + getContext().getResources().getResourceEntryName(iconId));
    }

    private void startIntent(Intent intent) {
        getContext().startActivity(intent);
    }

    /**
     * Finds the skin entry by its icon resource, redraws only if the flag actually changes, and
     * stops at the first match.
     */
    public void setSkinDot(boolean showDot) {
        int size = getData().size();
        for (int i = 0; i < size; i++) {
            MineMenuItem item = getData().get(i);
            if (item.getIconRes() == R.drawable.ic_pifu_def) {
                if (item.isShowDot() != showDot) {
                    item.setShowDot(showDot);
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

    public void setSkinVersion(int skinVersion) {
        this.skinVersion = skinVersion;
    }

    /**
     * First removes every entry with icon resource 0, then inserts the new ones at the top in
     * their given order; a null or empty list only removes the old entries.
     */
    public void updateItems(List<MineMenuItem> newItems) {
        Iterator<MineMenuItem> iterator = getData().iterator();
        while (iterator.hasNext()) {
            MineMenuItem item = iterator.next();
            if (item.getIconRes() == 0) {
                iterator.remove();
            }
        }
        if (newItems != null && newItems.size() > 0) {
            getData().addAll(0, newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts every icon-0 entry and the VIP entry, which sit at the top, so the new wallet entry
     * goes right after them; any old wallet entry is removed in the same pass. Example: two icon-0
     * entries plus VIP give walletIndex 3.
     */
    public void updateWalletItem(final ApiResponse<WalletInfo> walletInfo) {
        int walletIndex = 0;
        Iterator<MineMenuItem> iterator = getData().iterator();
        while (iterator.hasNext()) {
            MineMenuItem item = iterator.next();
            if (item.getIconRes() == 0 || item.getIconRes() == R.drawable.ic_vip) {
                walletIndex++;
            }
            if (item.getIconRes() == R.drawable.ic_wallet) {
                iterator.remove();
            }
        }
        // With no response at all, the placeholder entry only shows a maintenance toast.
        if (walletInfo == null) {
            getData().add(walletIndex, new MineMenuItem(R.drawable.ic_wallet, true,
                    getIconUri(R.drawable.ic_wallet), false, WALLET_TITLE, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(), "系统维护中...", Toast.LENGTH_LONG).show();
                }
            }));
            notifyDataSetChanged();
        } else if (walletInfo.isSuccess()) {
            String subTitle = AmountFormatter.formatMoney(walletInfo.getResult().getBalance());
            MineMenuItem item = new MineMenuItem(R.drawable.ic_wallet, true, WALLET_TITLE,
                    subTitle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = WalletActivity.getStartIntent(getContext());
                    startIntent(intent);
                    Analytics.onEvent(JZApp.getContext(), "mine_wallet", "点“我的钱包”");
                }
            });
            getData().add(walletIndex, item);
            notifyDataSetChanged();
        } else {
            // On a failed response, a tap still checks registration: two specific response codes
            // send the user to phone binding, and any other code opens the wallet.
            getData().add(walletIndex, new MineMenuItem(R.drawable.ic_wallet, true, getIconUri(R.drawable.ic_wallet),
                    false, WALLET_TITLE, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JZApp.getCurrentUser().isUserRegistered()) {
                        if (walletInfo.getCode() == -4001 || walletInfo.getCode() == -4014) {
                            Toast.makeText(getContext(), "请绑定手机后查看", Toast.LENGTH_LONG).show();
                            Intent intent = BindInputPhoneActivity.getStartIntent(getContext(), 4);
                            getContext().startActivity(intent);
                        } else {
                            Intent intent = WalletActivity.getStartIntent(getContext());
                            startIntent(intent);
                            Analytics.onEvent(JZApp.getContext(), "mine_wallet", "点“我的钱包”");
                        }
                    } else {
                        ToastUtils.showToast(Toast.makeText(getContext(), "请先登录", Toast.LENGTH_LONG), 1000);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startIntent(LoginsActivity.createIntent(getContext(), 0, false));
                            }
                        }, 1000L);
                    }
                }
            }));
            notifyDataSetChanged();
        }
    }

    public void setTintIcons(boolean tintIcons) {
        this.tintIcons = tintIcons;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so each branch below sets visibility explicitly instead of relying
        // on the inflated defaults.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_mine_item, parent, false);
        }
        TextView text = ViewFinder.find(convertView, R.id.mine_menu_name);
        TextView tvSubTitle = ViewFinder.find(convertView, R.id.mine_menu_sub_title);
        JZImageView icon = ViewFinder.find(convertView, R.id.mine_menu_icon);
        View dot = ViewFinder.find(convertView, R.id.new_message_dot);
        TextView param = ViewFinder.find(convertView, R.id.tv_param);
        View itemDiv = ViewFinder.find(convertView, R.id.item_div);
        View itemGap = ViewFinder.find(convertView, R.id.item_gap);
        View divTop = ViewFinder.find(convertView, R.id.div_top);
        View divBottom = ViewFinder.find(convertView, R.id.div_bottom);
        dot.setVisibility(View.GONE);
        MineMenuItem item = getData().get(position);
        // The subtitle is hidden when it is null or empty.
        tvSubTitle.setVisibility(TextUtils.isEmpty(item.getSubTitle()) ? View.GONE : View.VISIBLE);
        tvSubTitle.setText(item.getSubTitle());
        dot.setVisibility(item.isShowDot() ? View.VISIBLE : View.GONE);
        // 这里设置文本内容
        text.setText(item.getTitle());
        // The parameter text appears only for registered users: the wallet entry shows its
        // parameter followed by "元" when it is not empty, the VIP entry shows whether VIP is
        // active, and all other entries hide it.
        if (item.getIconRes() == R.drawable.ic_wallet) {
            if (!JZApp.getCurrentUser().isUserRegistered()) {
                param.setVisibility(View.GONE);
            } else {
                param.setVisibility(TextUtils.isEmpty(item.getParam()) ? View.GONE : View.VISIBLE);
                if (StringUtils.isNotEmpty(item.getParam())) {
                    param.setText(String.format("%s元", item.getParam()));
                }
            }
        } else if (item.getIconRes() == R.drawable.ic_vip) {
            if (!JZApp.getCurrentUser().isUserRegistered()) {
                param.setVisibility(View.GONE);
            } else {
                param.setVisibility(View.VISIBLE);
                if (JZApp.getCurrentUser().isVipUser()) {
                    param.setText("已开通");
                } else {
                    param.setText("暂未开通");
                }
            }
        } else {
            param.setVisibility(View.GONE);
        }
        // A local drawable first cancels any pending Picasso load for this recycled view, so an
        // earlier remote icon cannot arrive later and replace it.
        if (item.getIconRes() > 0) {
            Picasso.with(getContext()).cancelRequest(icon);
            icon.setImageResource(item.getIconRes());
        } else {
            Picasso.with(getContext()).load(item.getIconUri()).tag(TAG).into(icon);
        }

        if (tintIcons) {
            // 换肤
            int tintColor = SkinManager.getInstance().getResourceManager().getColor("skin_color_text_second");
            // A color of -1 is treated as no skin color, and the icon is reset to its untinted
            // state.
            if (tintColor != -1) {
                icon.setImageState(new JZImageView.ImageStateBuilder().tintColor(tintColor));
            } else {
                icon.resetImageState();
            }
        } else {
            icon.resetImageState();
        }
        convertView.setOnClickListener(item.getOnClickListener());

        // Divider rules: the first row has top and bottom dividers and no gap; a later row marked
        // as in the same group shows only the inner divider; any other row starts a new section
        // with a gap and all dividers.
        if (item.isSameGroup() && position > 0) {
            itemGap.setVisibility(View.GONE);
            itemDiv.setVisibility(View.VISIBLE);
            divTop.setVisibility(View.GONE);
            divBottom.setVisibility(View.GONE);
        } else if (position == 0) {
            itemGap.setVisibility(View.GONE);
            itemDiv.setVisibility(View.GONE);
            divTop.setVisibility(View.VISIBLE);
            divBottom.setVisibility(View.VISIBLE);
        } else {
            itemGap.setVisibility(View.VISIBLE);
            itemDiv.setVisibility(View.VISIBLE);
            divTop.setVisibility(View.VISIBLE);
            divBottom.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}

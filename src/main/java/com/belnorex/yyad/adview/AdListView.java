/*
 * Shows activity ads in a RecyclerView with a footer button that unfolds the rest, and fetches
 * each row's participant avatars, count and status from the server. bindData sorts the incoming
 * list and keeps all of it in items. It hands the adapter either the whole list or a prefix whose
 * length comes from the summary string, and the footer then swaps in the full list. Every row bind
 * starts a JSON request whose task is held weakly in loaders. Detaching cancels those tasks and
 * the image loads tagged with the adapter, reattaching rebinds all rows, and regaining window
 * focus reloads only the participant data.
 */
package com.belnorex.yyad.adview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdDataView;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.ActivityAdData;
import com.belnorex.yyad.paging.ActivityInfo;
import com.belnorex.yyad.paging.ApiResponse;
import com.belnorex.yyad.utils.JsonRequestTask;
import com.belnorex.yyad.utils.ParallelAsyncTask;
import com.belnorex.yyad.utils.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdListView extends LinearLayout implements AdDataView<ActivityAdData> {
    private ActivityAdapter adapter;
    /**
     * Full sorted list from the last non-empty bindData; the footer button shows it in place of a
     * shortened prefix.
     */
    private List<ActivityAdData> items;
    private View moreButton;
    /**
     * Weak handles to participant requests started by the adapter; one is added on each row bind
     * and they are removed only when the view detaches.
     */
    private List<WeakReference<ParallelAsyncTask>> loaders = new ArrayList<>();

    public AdListView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new ActivityAdapter(this);
        recyclerView.setAdapter(adapter);
        addView(recyclerView);

        moreButton = LayoutInflater.from(context).inflate(R.layout.ad_list_foot_more, this, false);
        addView(moreButton);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the prefix with every sorted item and hides the button; a later
                // bindData decides its visibility again.
                adapter.setItems(items);
                moreButton.setVisibility(GONE);
            }
        });
    }

    @Override
    public void bindData(List<ActivityAdData> data, String adPos, String summary) {
        // Stored before the empty check, so the position updates even when the list then hides.
        adapter.setAdPos(adPos);
        // On null or empty data the view hides and the adapter keeps the rows it had.
        if (data == null || data.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Sorts the caller's list in place; items keeps that same list, not a copy.
        Collections.sort(data);
        items = data;
        List<ActivityAdData> displayData = data;
        if (!TextUtils.isEmpty(summary)) {
            // summary is read as a row limit. With 5 items, "3" shows the first three and the
            // button; "0", a negative number or 5 and above show all five and hide the button.
            int limit = Integer.valueOf(summary);
            if (limit <= 0 || limit >= data.size()) {
                moreButton.setVisibility(GONE);
            } else {
                // subList is a view on data; the adapter copies its elements into its own list in
                // setItems.
                displayData = data.subList(0, limit);
                moreButton.setVisibility(VISIBLE);
            }
            adapter.setItems(displayData);
        } else {
            adapter.setItems(data);
            moreButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinding every row on attach restarts the participant requests and image loads that
        // onDetachedFromWindow cancelled.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Row pictures and avatars are all loaded with the adapter as tag, so this one call
        // cancels them all.
        AdManager.getModuleAdapter().cancelLoadImageByTag(adapter);
        if (loaders.size() > 0) {
            for (WeakReference<ParallelAsyncTask> item : loaders) {
                ParallelAsyncTask loader = item.get();
                if (loader != null) {
                    // cancel(true) may interrupt a request that is still running; references the
                    // collector already cleared are just dropped.
                    loader.cancel(true);
                }
                item.clear();
            }
            loaders.clear();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus && adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Payload 0 sends bindItemWithPayload into its non-empty branch, which only
                // reloads participant state and leaves picture and title untouched.
                adapter.notifyItemChanged(i, 0);
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Looks up the child views of one ad_activity_view row once; the four circular images hold
     * participant avatars.
     */
    private static class ActivityViewHolder extends RecyclerView.ViewHolder {
        AdThemeTitle themeTitle;
        ImageView image;
        TextView title;
        CircleImageView imageOne;
        CircleImageView imageTwo;
        CircleImageView imageThree;
        CircleImageView imageMore;
        TextView count;
        TextView status;

        ActivityViewHolder(View itemView) {
            super(itemView);
            themeTitle = (AdThemeTitle) itemView.findViewById(R.id.theme_title);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            imageOne = (CircleImageView) itemView.findViewById(R.id.image_one);
            imageTwo = (CircleImageView) itemView.findViewById(R.id.image_two);
            imageThree = (CircleImageView) itemView.findViewById(R.id.image_three);
            imageMore = (CircleImageView) itemView.findViewById(R.id.image_more);
            count = (TextView) itemView.findViewById(R.id.count);
            status = (TextView) itemView.findViewById(R.id.status);
        }
    }

    private class ActivityAdapter extends RecyclerView.Adapter {
        /**
         * The adapter's own copy of the rows shown, separate from the outer items field that keeps
         * the full list.
         */
        private List<ActivityAdData> items = new ArrayList<>();
        private Context context;
        private View listView;
        /**
         * Ad position passed to each row's theme title and compared with the service position to
         * pick text colors.
         */
        private String adPos;

        ActivityAdapter(View parent) {
            context = parent.getContext();
            listView = parent;
        }

        void setAdPos(String adPos) {
            this.adPos = adPos;
        }

        public void setItems(List<ActivityAdData> items) {
            // Null or empty input is ignored, leaving the current rows in place.
            if (items == null || items.size() <= 0) {
                return;
            }

            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * 加载活动参与人员信息
         *
         * @param holder 视图holder
         * @param data   活动数据
         */
        private void loadParticipantState(final ActivityViewHolder holder, final ActivityAdData data) {
            // The anonymous TypeToken subclass keeps the generic ApiResponse<ActivityInfo> type
            // for the task to decode into.
            Type resultType = new TypeToken<ApiResponse<ActivityInfo>>() {
            }.getType();
            String url = AdManager.getDomain() + "/api/activity/query_activityParticipateState";
            Map<String, String> params = new HashMap<>(4);
            // The item's project id is the only request parameter.
            params.put("projectId", data.getProjectId());

            JsonRequestTask<ApiResponse<ActivityInfo>> task = new JsonRequestTask<ApiResponse<ActivityInfo>>(resultType, url,
                    params) {

                @Override
                protected void onPostExecute(ApiResponse<ActivityInfo> result) {
                    // A row rebound to another item since the request keeps that item's state.
                    int position = holder.getAdapterPosition();
                    if (position < 0 || position >= items.size() || items.get(position) != data) {
                        return;
                    }
                    if (!result.isSuccess()) {
                        String msg = "getActivityParticipateState failed->code=" + result.getCode() + ";desc=" + result.getDesc();
                        AdManager.logE(msg, null);
                        return;
                    }

                    bindParticipants(holder, result.getData());
                }

                @Override
                protected void onError(Throwable error) {
                    AdManager.logE("getActivityParticipateState failed", error);
                }
            };
            // The task starts before its handle is stored; onDetachedFromWindow cancels it through
            // this weak reference.
            task.execute();
            loaders.add(new WeakReference<ParallelAsyncTask>(task));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(context).inflate(R.layout.ad_activity_view, parent, false);
            final ActivityViewHolder holder = new ActivityViewHolder(itemView);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position can be -1 or stale while the list changes, so it is
                    // checked before indexing items.
                    int position = holder.getAdapterPosition();
                    if (position < 0 || position >= items.size()) {
                        return;
                    }

                    ActivityAdData data = items.get(position);
                    String url = data.getAccessUrl();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    Intent intent;
                    // Links are told apart by prefix: "jz" links resolve through AdUtils to an
                    // in-app screen, "intent" links are parsed into an intent, and any other link
                    // goes to AdManager.openAdAndShare with the title and picture.
                    if (url.startsWith("jz")) {
                        intent = AdUtils.parseJumpActivityUri(context, Uri.parse(url));
                        // A link naming no screen opens nothing, as in AdManager.openAd.
                        if (intent == null) {
                            return;
                        }
                    } else if (url.startsWith("intent")) {
                        intent = AdUtils.uriToIntent(url);
                        // The intent is narrowed to browsable targets, and its explicit component
                        // and selector are cleared, so it resolves only by its remaining fields
                        // rather than a named class.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    } else {
                        AdManager.openAdAndShare(context, data, data.getTitle(), data.getPicUrl());
                        return;
                    }
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // The app an intent link names is not installed.
                        AdManager.logE("can't open ad->" + url, e);
                    }
                }
            });
            return holder;
        }

        public void bindItem(@NonNull final ActivityViewHolder holder, final int position) {
            int adapterPosition = holder.getAdapterPosition();
            // The row is read at the holder's adapter position rather than the position argument.
            ActivityAdData data = items.get(adapterPosition);

            holder.themeTitle.bindData(data, adPos);

            // Cancelling first keeps an earlier load for a recycled row from landing in the image;
            // the callback adjusts the image height once loaded.
            AdManager.getModuleAdapter().cancelLoadImage(holder.image);
            AdManager.getModuleAdapter().loadImageToView(data.getPicUrl(), holder.image, R.drawable.bg_img_place_holder, this,
                    0, new Runnable() {
                        @Override
                        public void run() {
                            AdManager.updateImgHeight(holder.image);
                        }
                    });
            holder.title.setText(data.getTitle());

            // Every full bind starts a new participant request for this row.
            loadParticipantState(holder, data);

            // Only the service ad position gets fixed text colors here; other positions set none.
            if (TextUtils.equals(adPos, AdManager.getServiceAdPos())) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                holder.count.setTextColor(ContextCompat.getColor(context, R.color.text_second));
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.text_other));
            }
        }

        public void bindItemWithPayload(@NonNull ActivityViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full rebind; any payload, such as the 0 sent on focus
            // regain, refreshes participant state only.
            if (payloads.isEmpty()) {
                bindItem(holder, position);
            } else {
                ActivityAdData data = items.get(position);
                loadParticipantState(holder, data);
            }
        }

        /**
         * 绑定参与人员信息
         *
         * @param holder 视图holder
         * @param data   参与人员信息
         */
        private void bindParticipants(final ActivityViewHolder holder, ActivityInfo data) {
            // The last icon, imageMore, follows different visibility and avatar rules from the
            // first three.
            List<CircleImageView> icons = Arrays.asList(holder.imageOne, holder.imageTwo, holder.imageThree, holder.imageMore);

            List<String> avatars = data.getAvatars();
            int participateCount = data.getCount();
            // The larger of the avatar count and participant count: 2 avatars with count 7 gives
            // 7.
            int showCount = Math.max(avatars.size(), participateCount);

            for (int i = 0; i < icons.size(); i++) {
                CircleImageView icon = icons.get(i);
                // The first three icons show while showCount is above their index; imageMore shows
                // once showCount is above 2. So showCount 2 shows icons one and two, and 3 or more
                // shows all four.
                icon.setVisibility(((i < icons.size() - 1 ? showCount > i : showCount > i - 1)) ? View.VISIBLE : View.GONE);

                // An avatar loads only where a URL exists: with 2 avatars and showCount 7, icons
                // three and four are visible but get no load here.
                if (i >= showCount || i >= avatars.size()) {
                    continue;
                }
                AdManager.getModuleAdapter().cancelLoadImage(icon);
                AdManager.getModuleAdapter().loadImageToView(AdUtils.fillImgUrl(avatars.get(i)), icon, R.drawable.ic_touxiang,
                        this);
            }

            // The count line uses the server's participant count, not the number of avatars.
            holder.count.setText(String.format(Locale.getDefault(), "%d人正在参与活动", participateCount));
            // Codes 0 to 3 mean not started, signing up, in progress and ended; any other code
            // leaves the text as it was.
            switch (data.getStatus()) {
                case 0:
                    holder.status.setText("活动未开始");
                    break;
                case 1:
                    holder.status.setText("活动报名中");
                    break;
                case 2:
                    holder.status.setText("活动进行中");
                    break;
                case 3:
                    holder.status.setText("活动已结束");
                    break;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Both bind overloads cast, so every holder must come from onCreateViewHolder.
            bindItem((ActivityViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            bindItemWithPayload((ActivityViewHolder) holder, position, payloads);
        }
    }
}

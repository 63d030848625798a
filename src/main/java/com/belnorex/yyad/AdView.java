/*
 * Fetches the ads for one named position, turns each ad record into a matching typed view with its
 * decoded items, and stacks those views vertically inside a scroll container, separated by
 * dividers. Loading starts from onAttachedToWindow, setAdPos or setShowAd through
 * loadAndUpdateData, whose AdManager callback hands the list to updateData. updateData builds the
 * view bundles on a ParallelAsyncTask and binds them on completion. The flags dataLoaded and
 * showAd, the pending loadTask and extraParams are shared by these paths and decide whether a
 * later attach or toggle reloads. Height can be capped by maxHeight, and vertical drags are
 * intercepted from child views.
 */
package com.belnorex.yyad;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belnorex.yyad.addata.ActivityAdData;
import com.belnorex.yyad.addata.AdData;
import com.belnorex.yyad.addata.AdItem;
import com.belnorex.yyad.addata.BannerAdData;
import com.belnorex.yyad.addata.BlockAdData;
import com.belnorex.yyad.addata.CheckAdData;
import com.belnorex.yyad.addata.DljAdData;
import com.belnorex.yyad.addata.GridAdData;
import com.belnorex.yyad.addata.HScrollAdData;
import com.belnorex.yyad.addata.LinkAdData;
import com.belnorex.yyad.addata.ListAdData;
import com.belnorex.yyad.addata.NoticeAdData;
import com.belnorex.yyad.addata.PublicityAdData;
import com.belnorex.yyad.addata.ScratchAdData;
import com.belnorex.yyad.addata.ShareMoneyAdData;
import com.belnorex.yyad.addata.StyledAdData;
import com.belnorex.yyad.addata.TopicAdData;
import com.belnorex.yyad.addata.XzbAdData;
import com.belnorex.yyad.adview.AdFundListView;
import com.belnorex.yyad.adview.AdGridView;
import com.belnorex.yyad.adview.AdLinkView;
import com.belnorex.yyad.adview.AdListView;
import com.belnorex.yyad.adview.AdListView2;
import com.belnorex.yyad.adview.AdMobileAdView;
import com.belnorex.yyad.adview.BannerAdView;
import com.belnorex.yyad.adview.BlockAdView;
import com.belnorex.yyad.adview.CheckAdView;
import com.belnorex.yyad.adview.HScrollAdView;
import com.belnorex.yyad.adview.ListAdView;
import com.belnorex.yyad.adview.NoticeAdView;
import com.belnorex.yyad.adview.PublicityAdView;
import com.belnorex.yyad.adview.ScratchAdView;
import com.belnorex.yyad.adview.ShareMoneyView;
import com.belnorex.yyad.adview.TopicAdView;
import com.belnorex.yyad.adview.XzbAdView;
import com.belnorex.yyad.utils.ParallelAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdView extends NestedScrollView {
	/**
	 * Sole direct child of the scroll view; every ad view and divider is added here, because
	 * NestedScrollView accepts only one child.
	 */
	public LinearLayout mContentView;
	private String adPos;
	private boolean autoLoad = true;
	/**
	 * Set once a result arrives or updateData runs, so reattaching does not reload;
	 * onDetachedFromWindow resets it only while a task is pending.
	 */
	private boolean dataLoaded = false;
	private boolean showAd = true;
	/**
	 * Cap in pixels; 0, the default, means no cap because onMeasure checks for a value above 0.
	 */
	private int maxHeight;
	/**
	 * A Gravity constant, applied to the content only when the content is shorter than this view.
	 */
	private int gravity;
	private Context context;

	/**
	 * Copied onto every AdItem just before binding, so entries appended after a load has finished
	 * do not reach views already bound.
	 */
	private Map<String, String> extraParams = new HashMap<>(4);

	/**
	 * Background build in flight; null when idle or once its result has been bound.
	 */
	ParallelAsyncTask loadTask;

	public interface AdLoadedCallback {
		void onAdLoaded();
	}

	private AdLoadedCallback loadedCallback;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdView, defStyleAttr, 0);

		this.adPos = ta.getString(R.styleable.AdView_adPosName);
		this.autoLoad = ta.getBoolean(R.styleable.AdView_adAutoLoad, true);
		this.maxHeight = ta.getDimensionPixelSize(R.styleable.AdView_adMaxHeight, 0);
		// Attribute mapping: 0 gives START, 2 gives BOTTOM, and 1, a missing value or anything
		// else gives CENTER_VERTICAL.
		int gravity = ta.getInt(R.styleable.AdView_adGravity, 1);
		switch (gravity) {
			case 0:
				this.gravity = Gravity.START;
				break;
			case 2:
				this.gravity = Gravity.BOTTOM;
				break;
			case 1:
			default:
				this.gravity = Gravity.CENTER_VERTICAL;
				break;
		}

		ta.recycle();

		mContentView = new LinearLayout(context);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		addView(mContentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Hidden until ads arrive; layout previews keep it visible.
		if (!isInEditMode()) {
			setVisibility(GONE);
		}
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View createDividerView() {
		View divider = new View(context);
		divider.setBackgroundColor(ContextCompat.getColor(context, R.color.color_def_bg));
		// Divider height is 8dp converted to pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AdUtils.dip2px(context, 8));
		divider.setLayoutParams(params);
		return divider;
	}

	/**
	 * Returns null for a template value AdType does not recognize; paired types such as DLJ_H and
	 * DLJ_V share one view class and item class.
	 */
	public static AdViewBundle generateAdViewBundle(Context context, AdData data) {
		AdType t = AdType.fromValue(data.getTemplateType());
		if (t == null) {
			return null;
		}
		switch (t) {
			case DLJ_H:
			case DLJ_V:
				return new AdViewBundle<>(new AdListView2(context), data.decodeCommercials(DljAdData.class));
			case LIST:
				return new AdViewBundle<>(new ListAdView(context), data.decodeCommercials(ListAdData.class));
			case BANNER:
				return new AdViewBundle<>(new BannerAdView(context), data.decodeCommercials(BannerAdData.class));
			case LINK:
				return new AdViewBundle<>(new AdLinkView(context), data.decodeCommercials(LinkAdData.class));
			case NOTICE:
				return new AdViewBundle<>(new NoticeAdView(context), data.decodeCommercials(NoticeAdData.class));
			case GRID:
				return new AdViewBundle<>(new AdGridView(context), data.decodeCommercials(GridAdData.class));
			case H_SCROLL:
				return new AdViewBundle<>(new HScrollAdView(context), data.decodeCommercials(HScrollAdData.class));
			case BLOCK:
				return new AdViewBundle<>(new BlockAdView(context), data.decodeCommercials(BlockAdData.class));
			case PUBLICITY:
				return new AdViewBundle<>(new PublicityAdView(context), data.decodeCommercials(PublicityAdData.class));
			case SCRATCH:
			case SCRATCH_CUSTOM:
				return new AdViewBundle<>(new ScratchAdView(context), data.decodeCommercials(ScratchAdData.class));
			case XZB_ONE:
			case XZB_TWO:
				return new AdViewBundle<>(new XzbAdView(context), data.decodeCommercials(XzbAdData.class));
			case CHECK:
				return new AdViewBundle<>(new CheckAdView(context), data.decodeCommercials(CheckAdData.class));
			case ACTIVITY:
				return new AdViewBundle<>(new AdListView(context), data.decodeCommercials(ActivityAdData.class));
			case TOPIC:
				return new AdViewBundle<>(new TopicAdView(context), data.decodeCommercials(TopicAdData.class));
			case SHARE_MONEY:
				return new AdViewBundle<>(new ShareMoneyView(context), data.decodeCommercials(ShareMoneyAdData.class));
			case FOUNDATION:
				return new AdViewBundle<>(new AdFundListView(context), data.decodeCommercials(StyledAdData.class));
			case AD_MOBILE:
				return new AdViewBundle<>(new AdMobileAdView(context), data.decodeCommercials(AdItem.class));
		}
		AdManager.logE("generateAdViewBundle with unknown type!", new Throwable());
		return null;
	}

	/**
	 * A view that still has a parent cannot be added again, so it is first removed from its old
	 * parent.
	 */
	public void addChildView(View child) {
		if (child.getParent() != null) {
			((ViewGroup) child.getParent()).removeView(child);
		}
		mContentView.addView(child, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void appendExtraParam(String key, String value) {
		this.extraParams.put(key, value);
	}

	public void appendExtraParams(Map<String, String> params) {
		this.extraParams.putAll(params);
	}

	public String getAdPos() {
		return adPos;
	}

	/**
	 * Does nothing for an empty position or in edit mode. A null result hides the view; an empty
	 * list reaches updateData, which returns early and leaves the view as it was. dataLoaded
	 * becomes true in both cases, so attaching again does not retry.
	 */
	public void loadAndUpdateData() {
		if (!TextUtils.isEmpty(this.adPos) && !isInEditMode()) {
			AdManager.getAdByPosition(this.adPos, new AdManager.IAdDataCallback() {
				@Override
				public void onGetAd(List<AdData> ads) {
					dataLoaded = true;
					if (ads == null) {
						setVisibility(GONE);
						return;
					}
					updateData(ads, adPos);
				}
			});
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Loads at most once until dataLoaded is reset; a hidden ad or an empty position never
		// loads here.
		if (this.autoLoad && !this.dataLoaded && this.showAd && !TextUtils.isEmpty(adPos)) {
			loadAndUpdateData();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending load so its result is not bound after the view leaves the window;
		// the content it cleared is loaded again when the view is attached again.
		if (loadTask != null) {
			loadTask.cancel(true);
			// If the result was already bound, loadTask is null, so the content stays and no
			// reload follows on reattach.
			dataLoaded = false;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * -1 means no pointer is tracked; findPointerIndex then gives a negative index and MOVE is not
	 * intercepted.
	 */
	private int activePointerId = -1;
	private int lastTouchX;
	private int lastTouchY;
	private int touchSlop;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();
		final int actionIndex = ev.getActionIndex();

		boolean intercept = false;
		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				final int index = ev.findPointerIndex(activePointerId);
				if (index < 0) {
					return false;
				}

				// Adding 0.5 before truncating rounds non-negative coordinates to the nearest
				// pixel.
				int x = (int) (ev.getX(index) + 0.5f);
				int y = (int) (ev.getY(index) + 0.5f);
				int dx = x - lastTouchX;
				int dy = y - lastTouchY;
				// deal with horizontal move event smoothly.
				if (Math.abs(dx) < touchSlop && Math.abs(dy) > touchSlop) {
					intercept = true;
				}
				// Updated on every move, so dx and dy are per-event deltas; a slow drag whose
				// steps stay under the slop is never intercepted by this rule.
				lastTouchX = x;
				lastTouchY = y;

			}
			break;

			case MotionEvent.ACTION_DOWN: {
				activePointerId = ev.getPointerId(0);
				lastTouchX = (int) (ev.getX() + 0.5f);
				lastTouchY = (int) (ev.getY() + 0.5f);
			}
			break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				// A newly pressed pointer becomes the tracked one.
				activePointerId = ev.getPointerId(actionIndex);
				lastTouchX = (int) (ev.getX(actionIndex) + 0.5f);
				lastTouchY = (int) (ev.getY(actionIndex) + 0.5f);
			}
			break;
		}

		// The superclass can still intercept on its own rules even when this rule does not.
		return intercept || super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: maxHeight 300 and content measuring 500 leads to a second measure with an exact
		// 300, so the view is 300 tall and the content scrolls.
		if (maxHeight > 0 && getMeasuredHeight() > maxHeight) {
			setMeasuredDimension(getMeasuredWidth(), maxHeight);
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
		// Short content is placed by the configured gravity; taller content uses START so
		// scrolling begins at the top. The new gravity takes effect at the next layout.
		params.gravity = (mContentView.getMeasuredHeight() < getMeasuredHeight()) ? this.gravity : Gravity.START;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	/**
	 * Takes a Gravity constant, not the attribute value, and applies at the next measure.
	 */
	public void setAdGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setAdLoadedOkCallback(AdLoadedCallback callback) {
		this.loadedCallback = callback;
	}

	/**
	 * set ad-pos-name. And this method should be called before attached to window.
	 */
	public void setAdPos(String pos, boolean loadImmediate) {
		// Repeating the current position is ignored, so it does not trigger a reload.
		if (TextUtils.equals(this.adPos, pos)) {
			return;
		}
		this.adPos = pos;
		// isShown is false while this view is GONE, so in that state the load waits for
		// onAttachedToWindow or setShowAd.
		if (loadImmediate && !TextUtils.isEmpty(pos) && isShown()) {
			loadAndUpdateData();
		}
	}

	public void setShowAd(boolean showAd) {
		this.showAd = showAd;
		// Reloads when nothing has loaded or the content is empty; otherwise it only shows the
		// existing views. Hiding keeps the content.
		if (showAd) {
			if (!this.dataLoaded || mContentView.getChildCount() == 0) {
				loadAndUpdateData();
			} else {
				setVisibility(VISIBLE);
			}
		} else {
			setVisibility(GONE);
		}
	}

	public void updateData(final List<AdData> ads, final String pos) {
		// Null, empty or hidden input leaves the current content untouched.
		if (ads == null || ads.size() == 0 || !showAd) {
			return;
		}
		if (loadTask != null) {
			// Cancels the previous build so its older result is not bound over this one.
			loadTask.cancel(true);
		}
		this.adPos = pos;
		this.dataLoaded = true;
		mContentView.removeAllViews();
		setVisibility(VISIBLE);

		loadTask = new ParallelAsyncTask<Void, Void, List<AdViewBundle>>() {
			@Override
			protected List<AdViewBundle> doInBackground(Void... params) throws Exception {
				AdManager.checkAdDate(ads, pos);
				// Sorts the caller's list in place using AdData's natural order.
				Collections.sort(ads);

				List<AdViewBundle> bundles = new ArrayList<>();
				for (AdData ad : ads) {
					AdType t = AdType.fromValue(ad.getTemplateType());
					// Skips records whose type is unknown or whose items decode to null or an
					// empty list.
					if (t == null || ad.decodeCommercials(AdType.getClassForType(t.getValue())) == null || ad.decodeCommercials(AdType.getClassForType(t.getValue())).size() == 0) // unknown type or no items
					{
						continue;
					}
					final AdViewBundle bundle = generateAdViewBundle(context, ad);
					if (bundle == null) {
						continue;
					}
					// The display number reaches bindData as extraInfo.
					bundle.setExtraInfo(ad.getDisplayNum());
					bundles.add(bundle);
				}
				return bundles;
			}

			@Override
			protected void onError(Throwable e) {
				AdManager.logE("show ad data failed!", e);
			}

			@Override
			protected void onPostExecute(List<AdViewBundle> bundles) {
				// Cleared first so a later detach does not cancel the finished task or reset
				// dataLoaded.
				loadTask = null;
				// With no bundles the content is cleared, and the view keeps the VISIBLE state set
				// in updateData.
				if (!showAd || bundles.size() == 0) {
					mContentView.removeAllViews();
					return;
				}
				int count = bundles.size();
				for (int i = 0; i < count; i++) {
					AdViewBundle bundle = bundles.get(i);
					if (extraParams != null && extraParams.size() > 0 && bundle.items != null && bundle.items.size() > 0) {
						// The cast holds because every bundle's item type extends AdItem.
						for (Object item : bundle.items) {
							((AdItem) item).setExtraParams(extraParams);
						}
					}
					bundle.view.bindData(bundle.items, pos, bundle.extraInfo);
					mContentView.addView((View) bundle.view);
					// Dividers go only between views: three bundles give three views and two
					// dividers.
					if (i < count - 1) {
						mContentView.addView(createDividerView());
					}
				}
				// Fires after all views are added; it is not called when no bundle was built.
				if (loadedCallback != null) {
					loadedCallback.onAdLoaded();
				}
			}
		}.execute();
	}

	/**
	 * Pairs a view with items of the same AdItem subtype, so bindData receives a list of the type
	 * it expects.
	 */
	public static class AdViewBundle<T extends AdItem> {
		public final AdDataView<T> view;
		public final List<T> items;
		public String extraInfo;

		AdViewBundle(AdDataView<T> adDataView, List<T> items) {
			this.view = adDataView;
			this.items = items;
		}

		void setExtraInfo(String extraInfo) {
			this.extraInfo = extraInfo;
		}
	}
}

/*
 * Loads a splash ad into the view given by setAd by trying the configured ad platforms one after
 * another until one succeeds. requestAd starts a timeout and builds one controller per platform.
 * If the view has not been measured yet it waits for layout, then waits for AdConfigManager to be
 * ready before fetching the platform list. loadPlatform puts a fresh container into the view for
 * the current platform and installs a listener whose failure callback moves on to the next index.
 * reportFailure cancels the timeout and passes the error to the view's listener, and resetAll
 * (also run by onDestroy) cancels the timer and tears down the controllers, the ready listener and
 * the platform list.
 */
package cn.ixdania.admobgensdk.biz.loader;

import android.graphics.Color;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.biz.manager.AdConfigManager;
import cn.ixdania.admobgensdk.biz.manager.EventReporter;
import cn.ixdania.admobgensdk.biz.manager.ShowAdManager;
import cn.ixdania.admobgensdk.biz.net.NetworkUtil;
import cn.ixdania.admobgensdk.biz.listener.SplashAdWrapper;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.util.AdControllerFactory;
import cn.ixdania.admobgensdk.util.AdLog;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenSplashAdController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SplashAdLoader2 extends AdLoader<ADMobGenSplashView> {

	/**
	 * Every callback and step checks that this view is non-null and not destroyed before using it.
	 */
	private ADMobGenSplashView splashView;
	/**
	 * Created lazily by startTimeout and set back to null by cancelTimeout, so a null handler
	 * means no timeout is pending.
	 */
	private Handler handler;
	/**
	 * Replaced in requestAd by the view's timeout with a floor of 3000 ms: a view timeout of 2000
	 * gives 3000, while 6000 stays 6000.
	 */
	private long timeoutMillis = 5000;
	/**
	 * Set at the end of requestAd, so every later call to requestAd returns early.
	 */
	private boolean started;
	/**
	 * Keyed by platform name; loadPlatform looks up the controller for the current platform here.
	 */
	private Map<String, IADMobGenSplashAdController> controllers
			= new ConcurrentHashMap<String, IADMobGenSplashAdController>();

	/**
	 * Ordered platform names; loadPlatform's index walks this list, and destroyControllers clears
	 * it.
	 */
	private List<String> platforms = new ArrayList<String>();
	/**
	 * Set by showAd so that later layout callbacks do not start loading a second time.
	 */
	private boolean layoutDone;
	/**
	 * Makes reportSdkStart reach ShowAdManager at most once for this loader.
	 */
	private boolean sdkReported = false;

	/**
	 * Kept so that destroyControllers can unregister it from AdConfigManager.
	 */
	private AdConfigManager.ReadyListener loadListener;

	@Override
	public void setAd(ADMobGenSplashView ad) {
		this.splashView = ad;
	}

	/**
	 * Does nothing; loading starts only from requestAd.
	 */
	@Override
	public void loadAd(int count) {

	}

	@Override
	public void requestAd() {
		// ensure only attempts to load once
		if (splashView == null || splashView.isDestroy() || started) {
			return;
		}
		timeoutMillis = Math.max(3000, splashView.getTimeout());
		try {
			// Clears any leftover timer and controllers before new ones are built.
			resetAll();
			initControllers();
			// The timer starts before any layout wait, so time spent waiting for layout counts
			// toward the timeout.
			startTimeout();
			int height = splashView.getMeasuredHeight();
			final ViewTreeObserver vto = splashView.getViewTreeObserver();
			// Loading is deferred only when the view has no height yet and an observer exists;
			// otherwise it starts right away.
			if (vto != null && height <= 0) {
				// wait for the container to be measured
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (splashView == null || splashView.isDestroy()) {
							return;
						}
						int height = splashView.getMeasuredHeight();
						// The listener stays attached through layout passes that report zero
						// height and is removed on the first positive one.
						if (height > 0) {
							ViewTreeObserver observer = splashView.getViewTreeObserver();
							if (observer != null) {
								observer.removeGlobalOnLayoutListener(this);
							}
						}
						if (height > 0 && !layoutDone) {
							// For a screen 1920 px high the container needs at least 1440 px; a
							// height of 1400 fails here.
							if (height < ADMobGenSDK.instance().getScreenHeight(splashView.getActivity()) * 0.75f) {
								reportFailure("container's height less than 75% of screen");
								return;
							}
							showAd();
						}
					}
				});
			} else {
				showAd();
			}
		} catch (Exception e) {
			// The started flag below is still set, so requestAd does not retry after this failure.
			reportFailure("getting ad exception");
		}
		started = true;
	}

	private void showAd() {
		layoutDone = true;
		// A view that is not attached to any parent is reported as a failure.
		if (splashView.getParent() == null) {
			reportFailure("ad container is empty");
			return;
		}
		// When the configuration is not ready, onReady starts loading later and first checks again
		// that the view is still alive.
		if (AdConfigManager.getInstance().isReady()) {
			startLoading();
		} else {
			loadListener = new AdConfigManager.ReadyListener() {
				@Override
				public void onReady() {
					if (splashView == null || splashView.isDestroy()) {
						return;
					}
					startLoading();
				}
			};
			AdConfigManager.getInstance().addReadyListener(loadListener);
		}
	}

	private void startLoading() {
		// Platform names are appended to a list that resetAll emptied at the start of requestAd.
		List<String> platformPool = AdConfigManager.getInstance().getPlatformList().getPlatforms(1000);
		if (platformPool != null) {
			platforms.addAll(platformPool);
		}
		if (platforms.size() <= 0) {
			reportFailure("platform is empty");
			return;
		}
		EventReporter.getInstance().reportPlatforms("startup", platforms);
		// Only the first platform is started here; later indexes are reached through the
		// listener's failure callback.
		this.loadPlatform(0);
	}

	private void startTimeout() {
		if (handler == null) {
			handler = new Handler();
		}
		// Reports a failure unless a cancelTimeout call removes this runnable before timeoutMillis
		// passes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reportFailure("time out with third sdk no exposure");
			}
		}, timeoutMillis);
	}

	private void initControllers() {
		// Platforms for which the factory returns no controller are skipped, and loadPlatform
		// later reports their controller as empty.
		final String[] platforms = ADMobGenSDK.instance().getPlatforms();
		if (platforms != null && platforms.length > 0) {
			for (final String sdk : platforms) {
				IADMobGenSplashAdController controller
						= (IADMobGenSplashAdController) AdControllerFactory.newInstance(AdControllerFactory.getSplashControllerClass(sdk));
				if (controller != null) {
					controllers.put(sdk, controller);
				}
			}
		}
	}

	private void loadPlatform(final int index) {
		// An index past the end of the list or a dead view ends the chain with the final failure.
		if (index >= platforms.size() || splashView == null || splashView.isDestroy()) {
			reportFailure("all platform no ad error");
			return;
		}
		String platform = platforms.get(index);
		final IADMobGenConfiguration configuration
				= AdConfigManager.getInstance().getConfiguration(platform);
		if (configuration == null) {
			reportFailure("configuration is empty");
			return;
		}
		final IADMobGenSplashAdController controller
				= controllers.get(platform);
		if (controller == null) {
			reportFailure(platform + "'s controller is empty");
			return;
		}
		// clear old views
		splashView.removeAllViews();
		// create ad container view
		RelativeLayout container = controller.createSplashContainer(splashView);
		if (container == null) {
			reportFailure(platform + "container create error");
			return;
		}
		container.setBackgroundColor(Color.TRANSPARENT);
		splashView.addView(container);
		AdLog.log(platform + "' startup ad loading");
		// ad listener forward
		final SplashAdWrapper listener = new SplashAdWrapper(splashView, configuration) {
			@Override
			public void onADFailed(String error) {
				// Also called on failure, but sdkReported limits it to a single effect.
				reportSdkStart(configuration);
				if (isViewValid()) {
					AdLog.log(sdkName + "' startup get failed :" + error);
				}
				// check last unit
				if (index + 1 >= platforms.size()) {
					// no platform left: report the final error
					cancelTimeout();
					super.onADFailed(error + " and all platform no ad error");
				} else {
					// With three platforms, failures at index 0 and 1 move on here, and a failure
					// at index 2 takes the branch above.
					controller.destroyAd();
					loadPlatform(index + 1);
				}
			}

			@Override
			public void onADReceiv() {
				super.onADReceiv();
				// For this one platform name the timeout is cancelled once the ad is received; for
				// every other name onADExposure cancels it.
				if ("gdt".equalsIgnoreCase(sdkName)) {
					cancelTimeout();
				}
				reportSdkStart(configuration);
			}

			@Override
			public void onADExposure() {
				if (!"gdt".equalsIgnoreCase(sdkName)) {
					cancelTimeout();
				}
				super.onADExposure();
			}

			@Override
			public void onADClick() {
				cancelTimeout();
				super.onADClick();
			}

			@Override
			public void onDownLoadTipShow() {
				cancelTimeout();
				super.onDownLoadTipShow();
			}
		};
		listener.setAdPosId("startup");
		// A false return is reported as a failure instead of moving on to the next index; a true
		// return records a request for the platform.
		boolean ret = controller.loadAd(splashView, container, configuration, listener, null);
		if (!ret) {
			reportFailure(platform + "load ad failed");
		} else {
			AdReporter.report(platform, "startup", "request");
		}
	}

	private void reportFailure(String info) {
		// Cancelling first keeps a pending timeout from reporting a second failure.
		cancelTimeout();
		if (hasListener()) {
			AdLog.log("startup get failed : " + info);
			// Failures are delivered only while the view is alive and has a listener.
			splashView.getListener().onADFailed(info);
		}
	}

	private boolean hasListener() {
		return isViewValid() && splashView.getListener() != null;
	}

	private boolean isViewValid() {
		return splashView != null && !splashView.isDestroy();
	}

	private void reportSdkStart(IADMobGenConfiguration configuration) {
		// Skipped with no configuration, no network, or after the first report.
		if (configuration == null || !NetworkUtil.isConnected() || sdkReported) {
			return;
		}
		sdkReported = true;
		ShowAdManager.getInstance().showAd(splashView.getContext(), 1000, "startup");
	}

	@Override
	protected void onDestroy() {
		resetAll();
	}

	private void resetAll() {
		cancelTimeout();
		destroyControllers();
	}

	private void cancelTimeout() {
		if (handler != null) {
			// Removes every pending callback on this handler, including the timeout runnable.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	private void destroyControllers() {
		try {
			platforms.clear();
			// Unregisters any pending ready listener so that onReady cannot start loading after a
			// reset.
			AdConfigManager.getInstance().removeReadyListener(loadListener);
			loadListener = null;
			for (Map.Entry<String, IADMobGenSplashAdController> entry : controllers.entrySet()) {
				IADMobGenSplashAdController controller = entry.getValue();
				if (controller != null) {
					controller.destroyAd();
				}
			}
			controllers.clear();
		} catch (Exception e) {
		}
	}
}

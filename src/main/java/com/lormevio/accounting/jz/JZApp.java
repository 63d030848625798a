package com.lormevio.accounting.jz;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;

import com.belnorex.yyad.AdManager;
import com.jsoniter.output.EncodingMode;
import com.jsoniter.spi.Config;
import com.jsoniter.spi.DecodingMode;
import com.lormevio.accounting.BuildConfigFlags;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.event.VipStateEvent;
import com.lormevio.accounting.jz.ad.JZAdModuleAdapter;
import com.lormevio.accounting.net.ApiService;
import com.lormevio.accounting.net.JsoniterConverterFactory;
import com.lormevio.accounting.net.JzNetApi;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.sync.SyncService;
import com.lormevio.accounting.utils.AppConstants;
import com.lormevio.accounting.utils.ImageLoaderSetup;
import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.utils.PreferenceUtils;
import com.skin.loader.SkinManager;

import org.reactivestreams.Publisher;

import java.io.IOException;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The application: the current user (on first start a local user with its default book; a
 * {@link VipStateEvent} is posted once the user is ready), the app-wide event bus, the Rx
 * schedulers the screens use and the server's APIs.
 */
public class JZApp extends Application {

    private static JZApp app;
    private static Handler mainHandler;
    private static RxBus appStatus;
    private static volatile User currentUser;
    private static Single<User> userLoad;
    private static Uri pendingUri;
    private static final Config JSONITER_CONFIG = new Config.Builder()
            .decodingMode(DecodingMode.REFLECTION_MODE).encodingMode(EncodingMode.REFLECTION_MODE).build();
    private static final Logger LOGGER = new Logger("JZApp");
    private static final String KEY_USER_TOKEN = "SP_USER_TOKEN";
    private static String apiDomain;
    private static ApiService apiService;
    private static JzNetApi jzNetApi;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        mainHandler = new Handler(Looper.getMainLooper());
        appStatus = new RxBus();
        currentUser = null;
        pendingUri = null;
        ImageLoaderSetup.init(this);
        SkinManager.getInstance().init(this);
        AdManager.init(this, new JZAdModuleAdapter(), BuildConfigFlags.DEBUG);
        ADMobGenSDK.instance().initSdk(this, "jz-android", false, "AdMob", "gdt", "toutiao", "baidu");
        userLoad = DataManager.getInstance().getUserService().getLocalUser(this).cache();
        userLoad.compose(JZApp.<User>workerToMain())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) {
                        if (app != JZApp.this) {
                            return; // an application that has ended (only seen in tests, which make one per test)
                        }
                        currentUser = user;
                        appStatus.post(new VipStateEvent(user));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LOGGER.error("loading the user failed", throwable);
                    }
                });
    }

    public static Context getContext() {
        return app;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /** The user, or null while it is still loading. */
    public static User getCurrentUser() {
        return currentUser;
    }

    /** The user; loaded here when required before the start's load has ended (a returning user's launch page). */
    public static User requireUser() {
        User user = currentUser;
        if (user == null) {
            user = currentUser = userLoad.blockingGet();
        }
        return user;
    }

    /** Makes the user current, after a sign-in or a sign-out; whoever calls tells the screens. */
    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    public static String getCurrentUserId() {
        User user = currentUser;
        return user == null ? null : user.getUserId();
    }

    public static RxBus getAppStatus() {
        return appStatus;
    }

    public static Config getJsoniterConfig() {
        return JSONITER_CONFIG;
    }

    /** An app URI to open once the main screen is up. */
    public static Uri getPendingUri() {
        return pendingUri;
    }

    public static void setPendingUri(Uri uri) {
        pendingUri = uri;
    }

    /** The token of the signed-in user's session; "" when none. */
    public static String getUserToken() {
        return PreferenceUtils.getString(app, KEY_USER_TOKEN);
    }

    public static void setUserToken(String token) {
        PreferenceUtils.putString(app, KEY_USER_TOKEN, token);
    }

    /** The app server's API, on the address {@link AppConstants#getHttpDomain()} holds now. */
    public static ApiService getApiService() {
        buildApis();
        return apiService;
    }

    public static JzNetApi getJzNetApi() {
        buildApis();
        return jzNetApi;
    }

    private static synchronized void buildApis() {
        String domain = AppConstants.getHttpDomain();
        if (domain.equals(apiDomain)) {
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // every request carries the session's token, which tells the server who asks
                Request request = chain.request();
                if (request.header("accessToken") != null) {
                    return chain.proceed(request);
                }
                return chain.proceed(request.newBuilder().header("accessToken", getUserToken()).build());
            }
        }).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(domain + "/").client(client)
                .addConverterFactory(new JsoniterConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        apiService = retrofit.create(ApiService.class);
        jzNetApi = retrofit.create(JzNetApi.class);
        apiDomain = domain;
    }

    /** The scheduler for database and network work. */
    public static Scheduler workerThread() {
        return Schedulers.io();
    }

    /** Runs the work on {@link #workerThread()} and hands the results to the main thread. */
    @SuppressWarnings("unchecked")
    public static <T> WorkerToMain<T> workerToMain() {
        return (WorkerToMain<T>) WorkerToMain.INSTANCE;
    }

    /** Syncs with the server a moment after local data changed; calls within that moment sync once. */
    public static void scheduleSync() {
        mainHandler.removeCallbacks(SYNC);
        mainHandler.postDelayed(SYNC, 2000);
    }

    private static final Runnable SYNC = new Runnable() {
        @Override
        public void run() {
            SyncService.startSync(app, false, null);
        }
    };

    /** Data of the user changed on this device. */
    public static void notifyDataChanged() {
        scheduleSync();
    }

    /** The user's privilege config was saved. */
    public static void refreshPrivilegeConfig() {
        scheduleSync();
    }

    /** Events for whoever listens, matched by class; delivered on the main thread. */
    public static final class RxBus {
        private final FlowableProcessor<Object> processor = PublishProcessor.create().toSerialized();

        public void post(Object event) {
            processor.onNext(event);
        }

        public Flowable<Object> toObservable() {
            return processor.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread());
        }

        public <T> Flowable<T> toObservable(Class<T> eventClass) {
            return toObservable().ofType(eventClass);
        }
    }

    /** See {@link #workerToMain()}; applies to Singles, Flowables and Observables alike. */
    public static final class WorkerToMain<T> implements SingleTransformer<T, T>, FlowableTransformer<T, T>, ObservableTransformer<T, T> {
        static final WorkerToMain<Object> INSTANCE = new WorkerToMain<>();

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            return upstream.subscribeOn(workerThread()).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public Publisher<T> apply(Flowable<T> upstream) {
            return upstream.subscribeOn(workerThread()).observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            return upstream.subscribeOn(workerThread()).observeOn(AndroidSchedulers.mainThread());
        }
    }
}

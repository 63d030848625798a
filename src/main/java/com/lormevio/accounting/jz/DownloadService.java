package com.lormevio.accounting.jz;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.jsoniter.output.JsonStream;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.StartUpConfig;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.Logger;
import com.lormevio.accounting.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files (e.g. a new version's apk) in the background, one after the other; a finished
 * download is handed to its callback on the main thread. Started at start-up, it first fetches the
 * start-up config: the launch page's cache and the settings the launch page and the main screen's
 * dialogs read.
 */
public class DownloadService extends Service {

    private static final ConcurrentLinkedQueue<DownloadRequest> QUEUE = new ConcurrentLinkedQueue<>();
    private static final Logger LOGGER = new Logger("DownloadService");
    private static final String EXTRA_START_UP = "startUp";
    private final OkHttpClient client = new OkHttpClient();
    private boolean working;

    /** Starts the service, which fetches the start-up config and takes up the downloads still queued. */
    public static void start(Context context) {
        context.startService(new Intent(context, DownloadService.class).putExtra(EXTRA_START_UP, true));
    }

    public static void enqueue(Context context, DownloadRequest request) {
        QUEUE.add(request);
        context.startService(new Intent(context, DownloadService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final boolean startUp = intent != null && intent.getBooleanExtra(EXTRA_START_UP, false);
        if (!working && (startUp || !QUEUE.isEmpty())) {
            working = true;
            JZApp.workerThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    if (startUp) {
                        fetchStartUpConfig();
                    }
                    for (DownloadRequest request; (request = QUEUE.poll()) != null; ) {
                        download(request);
                    }
                    JZApp.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            working = false;
                            stopSelf();
                        }
                    });
                }
            });
        } else if (!working) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Stores the start-up config under the names its readers use and queues the launch page's files
     * (the own ad's image or video, the word page's background); the launch page's cache is written
     * with their local paths once they are all here. A failed fetch leaves what was stored.
     */
    private void fetchStartUpConfig() {
        StartUpConfig config;
        try {
            ApiResponse<StartUpConfig> response = JZApp.getApiService().fetchStartUpConfig().blockingGet();
            if (!response.isSuccess() || response.getResult() == null) {
                throw new IllegalStateException(response.toString());
            }
            config = response.getResult();
        } catch (Exception e) {
            LOGGER.error("start-up config failed", e);
            return;
        }
        PreferenceUtils.putString(this, "SP_SHOW_AD_NAME", config.getShowAdName());
        PreferenceUtils.putBoolean(this, "forceUpdate", config.isForceUpdate());
        PreferenceUtils.putString(this, "forceUpdateVer", config.getForceUpdateVer());
        PreferenceUtils.putString(this, "forceUpdateUrl", config.getForceUpdateUrl());
        PreferenceUtils.putString(this, "forceUpdateMsg", config.getForceUpdateMsg());
        PreferenceUtils.putString(this, "SP_INVITATION_STATE", config.getInvitationState());
        PreferenceUtils.putString(this, "SP_INVITATION_URL", config.getInvitationUrl());

        Map<String, Object> cache = new HashMap<>();
        Map<String, Map<String, Object>> files = new HashMap<>();
        if (config.getAd() != null) {
            Map<String, Object> ad = new HashMap<>();
            ad.put("type", config.getAd().getType());
            ad.put("jumpUrl", config.getAd().getJumpUrl());
            ad.put("vipSkip", config.getAd().getVipSkip());
            ad.put("localPath", config.getAd().getUrl());
            cache.put("ad", ad);
            if (!TextUtils.isEmpty(config.getAd().getUrl())) {
                files.put("localPath", ad);
            }
        }
        if (config.getWord() != null) {
            Map<String, Object> word = new HashMap<>();
            word.put("words", config.getWord().getWords());
            word.put("author", config.getWord().getAuthor());
            word.put("vipMark", config.getWord().getVipMark());
            word.put("bgPath", config.getWord().getBgUrl());
            cache.put("word", word);
            if (!TextUtils.isEmpty(config.getWord().getBgUrl())) {
                files.put("bgPath", word);
            }
        }
        queueStartFiles(cache, files);
    }

    /**
     * Queues the download of each file the cache names by its URL (under the key, in the entry),
     * which is replaced by the local path when it has come; the cache is written after the last.
     */
    private void queueStartFiles(final Map<String, Object> cache, Map<String, Map<String, Object>> files) {
        final int[] left = {files.size()};
        for (final Map.Entry<String, Map<String, Object>> file : files.entrySet()) {
            QUEUE.add(new DownloadRequest((String) file.getValue().get(file.getKey()))
                    .setSaveDir(new File(getCacheDir(), StartActivity.CACHE_DIR))
                    .setCallback(new DownloadCallback() {
                        @Override
                        public void onComplete(File result) {
                            file.getValue().put(file.getKey(), result.getPath());
                            if (--left[0] == 0) {
                                writeStartCache(cache);
                            }
                        }
                    }));
        }
        if (files.isEmpty()) {
            writeStartCache(cache);
        }
    }

    private void writeStartCache(Map<String, Object> cache) {
        File file = new File(getCacheDir(), StartActivity.CACHE_FILE_PATH);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(JsonStream.serialize(cache).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOGGER.error("writing the launch page's cache failed", e);
        }
    }

    private void download(final DownloadRequest request) {
        File dir = request.saveDir != null ? request.saveDir : getCacheDir();
        String name = request.url.substring(request.url.lastIndexOf('/') + 1).split("\\?")[0];
        final File file = new File(dir, name.isEmpty() ? "download" : name);
        try (Response response = client.newCall(new Request.Builder().url(request.url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("HTTP " + response.code());
            }
            dir.mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            LOGGER.error("download failed: " + request.url, e);
            return;
        }
        JZApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (request.callback != null) {
                    request.callback.onComplete(file);
                } else if (request.autoInstall) {
                    AmountFormatter.installApk(DownloadService.this, file);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A file to download: its URL, the folder it goes to (the cache by default) and who is told. */
    public static class DownloadRequest {
        final String url;
        boolean autoInstall;
        File saveDir;
        DownloadCallback callback;

        public DownloadRequest(String url) {
            this.url = url;
        }

        /** An apk that is installed when it has come (by the callback when there is one). */
        public DownloadRequest setAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        public DownloadRequest setSaveDir(File saveDir) {
            this.saveDir = saveDir;
            return this;
        }

        public DownloadRequest setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public interface DownloadCallback {
        void onComplete(File result);
    }
}

package com.lormevio.accounting.jz;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files (e.g. a new version's apk) in the background, one after the other; a finished
 * download is handed to its callback on the main thread.
 */
public class DownloadService extends Service {

    private static final ConcurrentLinkedQueue<DownloadRequest> QUEUE = new ConcurrentLinkedQueue<>();
    private static final Logger LOGGER = new Logger("DownloadService");
    private final OkHttpClient client = new OkHttpClient();
    private boolean working;

    /** Starts the service, which takes up the downloads still queued. */
    public static void start(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    public static void enqueue(Context context, DownloadRequest request) {
        QUEUE.add(request);
        start(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!working && !QUEUE.isEmpty()) {
            working = true;
            JZApp.workerThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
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

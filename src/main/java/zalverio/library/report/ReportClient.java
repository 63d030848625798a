package zalverio.library.report;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Sends tracking requests (GET, with optional headers); a null callback ignores the answers. */
public class ReportClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Callback IGNORE = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            response.close();
        }
    };

    private final Object tag = new Object();

    public void get(String url, Map<String, String> headers, Callback callback) {
        Request.Builder request = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        CLIENT.newCall(request.build()).enqueue(callback == null ? IGNORE : callback);
    }

    /** Cancels this client's requests that are not sent yet; those on their way (a task's last report) still arrive. */
    public void cancelAll() {
        List<Call> calls = new ArrayList<>(CLIENT.dispatcher().queuedCalls());
        for (Call call : calls) {
            if (call.request().tag() == tag) {
                call.cancel();
            }
        }
    }
}

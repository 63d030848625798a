/*
 * Provides one process-wide HTTP helper: a lazily created SimpleHttpClient with connect and read
 * timeouts of 5000 forwards each request, its parameter map and callback.
 */
package cn.ixdania.admobgensdk.http;

import java.util.HashMap;
import java.util.Map;

import com.ciba.network.callback.RequestCallback;
import com.ciba.network.client.SimpleHttpClient;

public class HttpRequester {

    private static HttpRequester instance;
    private final SimpleHttpClient httpClient;

    private HttpRequester() {
        httpClient = new SimpleHttpClient();
        httpClient.setConnectTimeout(5000L);
        httpClient.setReadTimeout(5000L);
    }

    public static HttpRequester getInstance() {
        // The null check is repeated inside the lock, so threads racing through the first check
        // still create only one instance.
        if (instance == null) {
            synchronized (HttpRequester.class) {
                if (instance == null) {
                    instance = new HttpRequester();
                }
            }
        }
        return instance;
    }

    public void sendRequest(String url, Map<String, String> params, RequestCallback callback) {
        // A null map is replaced by an empty HashMap, so the client always gets a map. A non-null
        // map is passed through as given.
        if (params == null) {
            params = new HashMap<>();
        }
        httpClient.request(url, params, callback);
    }
}

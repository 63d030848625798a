package zalverio.library.util;

public final class UrlUtil {
    private UrlUtil() {
    }

    /** A full address with a scheme and a host ("https://...", "weixin://..."). */
    public static boolean isAbsoluteUrl(String url) {
        return url != null && url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/].*");
    }
}

/*
 * Holds one ad group read from JSON: a template type, group id, ordering number, display count and
 * a list of untyped commercial entries. Groups sort by iorder through compareTo. decodeCommercials
 * turns the raw entries into typed AdItem subclasses through the module adapter's JSON encoder and
 * decoder, and caches the first result.
 */
package com.belnorex.yyad.addata;

import android.support.annotation.NonNull;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.YYAdModuleAdapter;
import com.belnorex.yyad.utils.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@JsonObject
public class AdData implements Comparable {
    private int templateType;
    private String groupId;
    private int iorder;
    private String displayNum;
    private List<Object> commercialsInfo;
    /**
     * Cache set by decodeCommercials; it stays null until every entry decodes, since a failure
     * throws before assignment.
     */
    private transient List<? extends AdItem> realList;

    public int getTemplateType() {
        return templateType;
    }

    public int compareByOrder(@NonNull AdData other) {
        // Ascending order by iorder: 2 against 5 returns -3, so the lower number sorts first.
        return iorder - other.getIorder();
    }

    /**
     * Converts the raw commercial entries into typed items by a JSON round trip; the result is cached.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends AdItem> List<T> decodeCommercials(Class<T> type) {
        if (commercialsInfo == null) {
            return null;
        }

        if (realList == null) {
            try {
                List<T> result = new ArrayList<>(commercialsInfo.size());
                YYAdModuleAdapter moduleAdapter = AdManager.getModuleAdapter();
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                for (Object item : commercialsInfo) {
                    // One buffer serves every entry; reset keeps the previous entry's bytes out of
                    // this one.
                    byteOutputStream.reset();
                    moduleAdapter.encodeJson(byteOutputStream, item);
                    T data = (T) moduleAdapter.decodeJson(new ByteArrayInputStream(byteOutputStream.toByteArray()), type);
                    result.add(data);
                }
                realList = result;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Once cached, this list is returned for any later type argument without decoding again.
        return (List<T>) realList;
    }

    public int getIorder() {
        return iorder;
    }

    public String getDisplayNum() {
        return displayNum;
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // The cast means comparing with anything not an AdData throws ClassCastException.
        return compareByOrder((AdData) another);
    }
}

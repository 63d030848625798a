/*
 * Maps the numeric ad type codes found in ad data to enum constants, and maps each type to the
 * AdItem subclass its data is decoded into. fromValue turns a code into a constant, and
 * getClassForType builds on it, so an unknown code yields null at both steps. Several codes share
 * one class, such as both XZB layouts and both DLJ layouts.
 */
package com.belnorex.yyad;

import android.util.Log;

import com.belnorex.yyad.addata.ActivityAdData;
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

public enum AdType {
    LIST(1),        //列表广告
    GRID(2),        //宫格广告
    BANNER(3),      //图片广告
    BLOCK(4),
    H_SCROLL(5),
    LINK(6),        //超链接广告
    NOTICE(7),      //公告广告
    DLJ_V(8),
    DLJ_H(9),
    XZB_ONE(10),
    XZB_TWO(11),
    ACTIVITY(12),   //活动广告
    TOPIC(13),      //专题广告
    CHECK(14),      //签到广告
    SCRATCH(15),    //刮刮乐广告
    SCRATCH_CUSTOM(16),     //自定义刮刮乐广告
    PUBLICITY(17),      // 宣传广告
    SHARE_MONEY(18),  // 分享赚钱广告
    YOU_DAO(19),
    FOUNDATION(20),
    AD_MOBILE(21);
    /**
     * Numeric code as it appears in ad data. Codes run 1 to 21 with no duplicates, so fromValue
     * finds at most one match.
     */
    private int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans every constant in turn and returns null for an unmatched code instead of throwing. For
     * example, fromValue(9) gives DLJ_H and fromValue(22) gives null.
     */
    public static AdType fromValue(int value) {
        AdType[] types = AdType.values();
        for (AdType type : types) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns null both for an unknown code and for a known type that has no class, so callers
     * must treat null as unsupported.
     */
    public static Class<? extends AdItem> getClassForType(int type) {
        AdType adType = AdType.fromValue(type);
        if (adType == null)
            return null;

        switch (adType) {
            case XZB_ONE:
            case XZB_TWO:
                return XzbAdData.class;
            case DLJ_V:
            case DLJ_H:
                return DljAdData.class;
            case GRID:
                return GridAdData.class;
            case LINK:
                return LinkAdData.class;
            case LIST:
                return ListAdData.class;
            case BLOCK:
                return BlockAdData.class;
            case CHECK:
                return CheckAdData.class;
            case TOPIC:
                return TopicAdData.class;
            case BANNER:
                return BannerAdData.class;
            case NOTICE:
                return NoticeAdData.class;
            case SCRATCH:
            case SCRATCH_CUSTOM:
                return ScratchAdData.class;
            case ACTIVITY:
                return ActivityAdData.class;
            case H_SCROLL:
                return HScrollAdData.class;
            case PUBLICITY:
                return PublicityAdData.class;
            case SHARE_MONEY:
                return ShareMoneyAdData.class;
            case FOUNDATION:
                return StyledAdData.class;
            case AD_MOBILE:
                return AdItem.class;
            // Among the current constants, only YOU_DAO reaches this branch. The error is logged
            // with a new Throwable so the caller's stack trace is recorded, and null is returned.
            default:
                Log.e("---", "AD type data not configured !->type=" + adType, new Throwable());
                break;
        }
        return null;
    }
}

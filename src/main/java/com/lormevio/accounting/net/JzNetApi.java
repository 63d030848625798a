package com.lormevio.accounting.net;

import com.lormevio.accounting.net.data.AdInfo;
import com.lormevio.accounting.net.data.WinMoneyInfo;

import io.reactivex.Single;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The account tab's requests: the bookkeeping challenge and the tab's ad. */
public interface JzNetApi {

    /** Code 1000: no challenge for this user; success: today's reward can be claimed. */
    @FormUrlEncoded
    @POST("/api/activity/winMoney/queryState")
    Single<NetResponse<WinMoneyInfo>> getWinMoneyState(@Field("token") String token);

    @FormUrlEncoded
    @POST("/api/activity/winMoney/checkIn")
    Single<NetResponse> checkInWinMoney(@Field("token") String token, @Field("text") String text);

    @POST("/api/config/queryHomeAd")
    Single<NetResponse<AdInfo>> getHomeAd();
}

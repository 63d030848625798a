/*
 * Declares the HTTP endpoints the app calls, for Retrofit to implement at runtime. Each method
 * maps its arguments to form fields, query parameters, headers, a path segment or multipart parts,
 * and its annotation picks the verb and the path. Most methods return an RxJava Single that sends
 * the request when subscribed and emits one parsed body or an error. Four methods return
 * retrofit2.Call instead, and the caller must execute or enqueue those itself. Paths starting with
 * a slash resolve against the host of the configured base URL, while full URLs and the @Url method
 * bypass it. Several paths are bound by two methods with different parameters or result types, so
 * changing one path does not change its twin.
 */
package com.lormevio.accounting.net;

import io.reactivex.Single;

import com.lormevio.accounting.data.AwardHistories;
import com.lormevio.accounting.data.BaseReplyData;
import com.lormevio.accounting.data.BillAnalysisResult;
import com.lormevio.accounting.data.FeaturedChoice;
import com.lormevio.accounting.data.FollowResult;
import com.lormevio.accounting.data.MedalData;
import com.lormevio.accounting.data.NotificationCount;
import com.lormevio.accounting.data.PageList;
import com.lormevio.accounting.data.PayOrderData;
import com.lormevio.accounting.data.PersonalInfoState;
import com.lormevio.accounting.data.PlaceSearchResult;
import com.lormevio.accounting.data.PushHistory;
import com.lormevio.accounting.data.RelateMeMessage;
import com.lormevio.accounting.data.ReplyPage;
import com.lormevio.accounting.data.TopicComment;
import com.lormevio.accounting.data.TopicInfo;
import com.lormevio.accounting.data.TopicItem;
import com.lormevio.accounting.data.TopicReply;
import com.lormevio.accounting.data.UnpaidOrder;
import com.lormevio.accounting.data.UpdateIntroductionList;
import com.lormevio.accounting.data.VipBenefitData;
import com.lormevio.accounting.data.VipBuyRecords;
import com.lormevio.accounting.data.VipCenterData;
import com.lormevio.accounting.data.VipPriceConfig;
import com.lormevio.accounting.data.VipPrivilegeConfig;
import com.lormevio.accounting.data.VoiceForecastResult;
import com.lormevio.accounting.data.WalletInfo;
import com.lormevio.accounting.net.data.AboutUsData;
import com.lormevio.accounting.net.data.ActivityItem;
import com.lormevio.accounting.net.data.ActivityParticipateState;
import com.lormevio.accounting.net.data.AnnouncementData;
import com.lormevio.accounting.net.data.BackupDateInterval;
import com.lormevio.accounting.net.data.BackupList;
import com.lormevio.accounting.net.data.BindState;
import com.lormevio.accounting.net.data.ClockAccountResult;
import com.lormevio.accounting.net.data.GiftData;
import com.lormevio.accounting.net.data.GoldDetailData;
import com.lormevio.accounting.net.data.HeadLines;
import com.lormevio.accounting.net.data.HomeData;
import com.lormevio.accounting.net.data.HomepageAdverts;
import com.lormevio.accounting.net.data.ImageAddressData;
import com.lormevio.accounting.net.data.InviteInfo;
import com.lormevio.accounting.net.data.InvitedFriend;
import com.lormevio.accounting.net.data.JoinBookResult;
import com.lormevio.accounting.net.data.JoinPeriodData;
import com.lormevio.accounting.net.data.LoginData;
import com.lormevio.accounting.net.data.MaintenanceData;
import com.lormevio.accounting.net.data.MergeAccountResult;
import com.lormevio.accounting.net.data.MonthRankData;
import com.lormevio.accounting.net.data.PayRecordData;
import com.lormevio.accounting.net.data.PayResultData;
import com.lormevio.accounting.net.data.RegisterData;
import com.lormevio.accounting.net.data.RemindData;
import com.lormevio.accounting.net.data.RemoveMemberResult;
import com.lormevio.accounting.net.data.RewardPayData;
import com.lormevio.accounting.net.data.SecretKeyData;
import com.lormevio.accounting.net.data.SecretKeySaveResult;
import com.lormevio.accounting.net.data.ShareBookData;
import com.lormevio.accounting.net.data.ShareTreeData;
import com.lormevio.accounting.net.data.SimpleUserData;
import com.lormevio.accounting.net.data.StartUpConfig;
import com.lormevio.accounting.net.data.StartUpEnergy;
import com.lormevio.accounting.net.data.ThemeData;
import com.lormevio.accounting.net.data.ThemeListData;
import com.lormevio.accounting.net.data.TopicCounts;
import com.lormevio.accounting.net.data.TreeEnergies;
import com.lormevio.accounting.net.data.UploadIconResult;
import com.lormevio.accounting.net.data.UserSignData;
import com.lormevio.accounting.net.data.VerifyCodeData;
import com.lormevio.accounting.net.data.WishTypeData;
import com.belnorex.yyad.addata.AdData;

import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The interface holds no state. Instances come from a Retrofit builder that needs an RxJava call
 * adapter to produce the Single return types and a converter to turn response bodies into
 * ApiResponse and the data classes given as its type arguments. Methods returning a bare
 * ApiResponse read only the envelope and no typed payload.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("/api/notification/read")
    Single<ApiResponse> markNotificationRead(@Field("notificationId") String notifidationId);

    /**
     * This method uses the same notificationId field name as markNotificationRead but a different
     * path. A null id is dropped from the form in the same way, so the server receives no id at
     * all.
     */
    @FormUrlEncoded
    @POST("/api/notification/delete")
    Single<ApiResponse> deleteNotification(@Field("notificationId") String notifidationId);


    /**
     * The user id is sent as cuserId, and the payload parses into JoinPeriodData. Like every
     * Single here, nothing goes over the network until a subscriber attaches, and each new
     * subscription sends the request again.
     */
    @FormUrlEncoded
    @POST("/api/activity/winBonus/queryJoinPeriod")
    Single<ApiResponse<JoinPeriodData>> queryJoinPeriod(@Field("cuserId") String cuserId);

    /**
     * The path ends in .go like several older endpoints in this interface, and the leading slash
     * makes it resolve from the base host root. The energy id is the only form field, and the
     * result carries no typed payload.
     */
    @FormUrlEncoded
    @POST("/api/treeEnergy/pickTreeEnergy.go")
    Single<ApiResponse> pickTreeEnergy(@Field("energyId") String energyId);

    /**
     * This is a GET, so pageUrl travels in the query string. Retrofit percent-encodes the value,
     * which means a page address containing ? or & stays a single parameter instead of splitting
     * into several.
     */
    @GET("/api/activity/winBonus/appShareStatis")
    Single<ApiResponse> reportWinBonusShare(@Query("pageUrl") String pageUrl);

    /**
     * 恢复用户数据
     */
    @FormUrlEncoded
    @POST("/api/account/recoverUserData")
    retrofit2.Call<ResponseBody> recoverUserData(@Field("backId") String backId);

    /**
     * The benefit id is posted under the field bid. Only the ApiResponse envelope comes back, with
     * no payload type.
     */
    @FormUrlEncoded
    @POST("/api/vip/receiveVipBenefit")
    Single<ApiResponse> receiveVipBenefit(@Field("bid") String bid);

    /**
     * The combo id is posted as comboId, and the reply parses into PayOrderData. huaweiPay returns
     * the same result type from a different path and also sends payType.
     */
    @FormUrlEncoded
    @POST("/api/pay/mzPay")
    Single<ApiResponse<PayOrderData>> purchaseMzCombo(@Field("comboId") String comboId);

    @POST("/api/config/get_banner")
    Single<ApiResponse<HomeData>> fetchBanners();

    /**
     * Both int arguments are turned into decimal text in the query string, so pushNo 7 and state 1
     * give ?pushNo=7&state=1.
     */
    @GET("/api/pushUser/clickMsg")
    Single<ApiResponse> clickPushMsg(@Query("pushNo") int pushNo, @Query("state") int state);

    /**
     * Retrofit writes form fields in parameter order, so pageSize 20, currentPage 1 and onlyMine 0
     * produce the body pageSize=20&currentPage=1&onlyMine=0. onlyMine is an int flag, not a
     * boolean, so the caller chooses the number.
     */
    @FormUrlEncoded
    @POST("/api/topic/getTopicList")
    Single<ApiResponse<PageList<TopicItem>>> getTopicList(@Field("pageSize") int pageSize, @Field("currentPage") int currentPage, @Field("onlyMine") int onlyMine);

    /**
     * recordShare posts to the same path with shareType and shareWay. This variant sends shareWay
     * together with pageUrl instead, and a null pageUrl is omitted from the form.
     */
    @FormUrlEncoded
    @POST("/api/shareStatis/addShareNum")
    Single<ApiResponse> addShareNum(@Field("shareWay") int shareWay, @Field("pageUrl") String pageUrl);

    @Multipart
    @POST("/user/uploadIcon.go")
    Single<ApiResponse<UploadIconResult>> uploadIcon(@Part MultipartBody.Part icon, @Part MultipartBody.Part thumb);

    /**
     * Each element of the images list becomes a separate part, in list order. A null voice part or
     * a null list is skipped, so a comment can be posted with text only.
     */
    @Multipart
    @POST("/api/topic/comment")
    Single<ApiResponse> postTopicComment(@Part MultipartBody.Part comment, @Part MultipartBody.Part voice, @Part List<MultipartBody.Part> images);

    /**
     * The full URL overrides the base URL, so this request goes to a different host than the other
     * methods. The tinkerId value is percent-encoded into the path segment, and Retrofit throws
     * IllegalArgumentException if it is null. The result reuses MaintenanceData.
     */
    @GET("http://203.0.113.10/tmp/tinker/{tinkerId}.json")
    Single<ApiResponse<MaintenanceData>> fetchTinkerPatch(@Path("tinkerId") String tinkerId);

    /**
     * The ten fields follow parameter order. Each double becomes text through String.valueOf, so
     * 1234.5 is sent as 1234.5 but 10000000.0 is sent as 1.0E7. sex and birthday go out as int
     * decimals.
     */
    @FormUrlEncoded
    @POST("/api/activity/save_billAnalysisResult")
    Single<ApiResponse> saveBillAnalysisResult(@Field("activityId") String activityId, @Field("totalExpand") double totalExpand, @Field("totalIncome") double totalIncome, @Field("necessaryConsume") double necessaryConsume, @Field("heartConsume") double heartConsume, @Field("unnecessaryConsume") double unnecessaryConsume, @Field("sex") int sex, @Field("birthday") int birthday, @Field("province") String province, @Field("city") String city);

    /**
     * 明细查询
     */
    @FormUrlEncoded
    @POST("/api/useracct/query_goldDetail")
    Single<ApiResponse<GoldDetailData>> queryGoldDetail(@Field("cuserId") String cuserId, @Field("itype") int iType);


    /**
     * queryCommentBase posts to the same path without replyCount. This variant adds replyCount
     * between commentId and itype, and both return BaseReplyData.
     */
    @FormUrlEncoded
    @POST("/api/topic/queryBaseReply")
    Single<ApiResponse<BaseReplyData>> queryBaseReply(@Field("commentId") String commentId, @Field("replyCount") int replyCount, @Field("itype") int itype);

    /**
     * Paging works like getTopicList, with topicId first and orderType last. orderType is passed
     * through as an int, and its meaning is defined by the server.
     */
    @FormUrlEncoded
    @POST("/api/topic/getComments")
    Single<ApiResponse<PageList<TopicComment>>> getTopicComments(@Field("topicId") String topicId, @Field("pageSize") int pageSize, @Field("currentPage") int currentPage, @Field("orderType") int orderType);

    /**
     * The return type is AnnouncementData itself rather than ApiResponse, so the converter parses
     * the body with no envelope. The Cache-Control value is set per call, and a null value leaves
     * the header out, so OkHttp applies its normal caching.
     */
    @FormUrlEncoded
    @POST("/admin/announcement.go")
    Single<AnnouncementData> getAnnouncement(@Field("aid") String aid, @Field("pn") int pn, @Header("Cache-Control") String cacheControl);

    @Multipart
    @POST("/sync/syncAudio")
    Single<ApiResponse> syncAudio(@Header("sign") String sign, @Part MultipartBody.Part audio);

    /**
     * Two user ids are posted, oldUserId first and cuserId second. If either is null it is dropped
     * from the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/user/initUserData.go")
    Single<ApiResponse> initUserData(@Field("oldUserId") String oldUserId, @Field("cuserId") String cuserId);

    /**
     * The full URL again bypasses the base URL. Its fixed query output=json&extensions=base comes
     * first, and location, key and radius are appended after it, so radius 500 adds &radius=500.
     * The reply parses straight into PlaceSearchResult with no ApiResponse envelope.
     */
    @GET("http://restapi.amap.com/v3/place/around?output=json&extensions=base")
    Single<PlaceSearchResult> searchNearbyPlaces(@Query("location") String location, @Query("key") String amapKey, @Query("radius") int radius);

    /**
     * Here itype is a String, while queryGoldDetail and addGold send itype as an int. On the wire
     * both are plain form text.
     */
    @FormUrlEncoded
    @POST("/api/useracct/user_sign")
    Single<ApiResponse<UserSignData>> getUserSign(@Field("cuserId") String cuserId, @Field("itype") String type, @Field("version") String version);

    /**
     * timeStamp is a boxed Long, so null leaves the field out and a value is sent as decimal text.
     * sendSmsCode sends the same six field names to another path and also returns VerifyCodeData.
     */
    @FormUrlEncoded
    @POST("/api/user/sendVerify")
    Single<ApiResponse<VerifyCodeData>> sendVerifyCode(@Field("cmobileNo") String phone, @Field("yzmType") String yzmType, @Field("channelType") String appId,
                                                   @Field("timeStamp") Long timeStamp, @Field("signMsg") String signMsg, @Field("imgYzm") String imgYzm);

    /**
     * 维护检查
     */
    @FormUrlEncoded
    @POST("/api/account/maintenanceByAndroid")
    Single<ApiResponse<MaintenanceData>> checkMaintenance(@Field("appVersion") String appVersion, @Field("tinker_id") String tinkerId,
                                                      @Field("patch_id") String patchId, @Field("flavor") String flavor);


    /**
     * 邮件发送
     *
     * @param cuserId       用户ID
     * @param beginDate     起始日期
     * @param endDate       结束日期
     * @param emailAddr     邮箱
     * @param bookType      类型
     * @param bookId        ID
     */
    @FormUrlEncoded
    @POST("/user/sendChargeEmail.go")
    Single<ApiResponse> sendChargeEmail(@Field("cuserId") String cuserId, @Field("beginDate") String beginDate,
                                    @Field("endDate") String endDate, @Field("email") String emailAddr,
                                    @Field("itype") int bookType, @Field("ids") String bookId);

    /**
     * 上报意见反馈
     *
     * @param type        类型
     * @param contactInfo 联系方式
     * @param feedback    意见内容
     * @param isSystem    系统类型
     * @param model       机型
     * @param version     当前版本号
     * @param phoneOs     手机操作系统
     * @param propLabel   标签
     */
    @FormUrlEncoded
    @POST("/admin/productProposal.go")
    Single<ApiResponse> submitProductProposal(@Field("cuserid") String cuserId, @Field("type") String type, @Field("ccontact") String contactInfo,
                                          @Field("ccontent") String feedback, @Field("isystem") int isSystem, @Field("cmodel") String model,
                                          @Field("cversion") String version, @Field("cphoneos") String phoneOs, @Field("ilabel") String propLabel);

    /**
     * 同步图片
     *
     * @param type      同步类型
     * @param billTime  账单日期
     * @param billImg   图片
     * @param thumbImg  缩略图
     */
    @Multipart
    @POST("/sync/syncimg.go")
    Single<ApiResponse> syncImage(@Header("imageName") String imgName, @Header("thumbName") String thumbName,
                              @Header("syncType") String type, @Header("sign") String sign, @Header("billDate") String billTime,
                              @Part MultipartBody.Part billImg, @Part MultipartBody.Part thumbImg);

    /**
     * 添加共享记账本
     */
    @FormUrlEncoded
    @POST("/chargebook/sharebook/add_shareBook.go")
    Single<ApiResponse<ShareBookData>> addShareBook(@Field("cuserId") String userId,
                                                @Field("cbookName") String bookName,
                                                @Field("cbookColor") String bookColor,
                                                @Field("iparentType") String parentType,
                                                @Field("cwriteDate") String writeDate,
                                                @Field("operatorType") String opType);

    /**
     * 打赏申请
     *
     * @param mobType     移动设备类型
     * @param model       机型
     * @param payDate     日期
     */
    @FormUrlEncoded
    @POST("/api/pay/reward")
    Single<ApiResponse<RewardPayData>> payReward(@Field("payType") String payType,
                                             @Field("mobileType") String mobType,
                                             @Field("payMoney") String payMon,
                                             @Field("memo") String memo,
                                             @Field("cimei") String cimei,
                                             @Field("cmodel") String model,
                                             @Field("cwriteDate") String payDate);

    /**
     * 语音记账
     */
    @FormUrlEncoded
    @POST("/api/voice/forecast")
    Single<ApiResponse<VoiceForecastResult>> forecastVoice(@Field("sentence") String cmd,
                                                       @Field("userId") String userid,
                                                       @Field("bookType") String books,
                                                       @Field("members") String members,
                                                       @Field("accounts") String accounts,
                                                       @Field("billTypesIn") String billTypesIn,
                                                       @Field("billTypesOut") String billTypesOut,
                                                       @Field("signMsg") String sign);

    /**
     * 将三方登录记录关联到手机号码
     *
     * @param mergeType   合并方式
     * @param yzmCode     验证码
     * @param password    账号密码
     */
    @FormUrlEncoded
    @POST("/api/user/bind_mergeAccount.go")
    Single<ApiResponse<MergeAccountResult>> bindMergeAccount(@Field("cuserId") String userId,
                                                         @Field("cmobileNo") String mobileNo,
                                                         @Field("oauthId") String oauthId,
                                                         @Field("cunionId") String unionId,
                                                         @Field("oauthType") String oauthType,
                                                         @Field("crealName") String realName,
                                                         @Field("cicon") String headIcon,
                                                         @Field("mergeType") String mergeType,
                                                         @Field("yzm") String yzmCode,
                                                         @Field("cpwd") String password);

    /**
     * All eleven fields are Strings and are written in parameter order. Any null among them is
     * silently left out of the form rather than sent as an empty value.
     */
    @FormUrlEncoded
    @POST("/api/voice/feedBack")
    Single<ApiResponse> submitVoiceFeedback(@Field("isOk") String isOk,
                                        @Field("uuid") String uuid,
                                        @Field("userId") String userid,
                                        @Field("bookType") String bookType,
                                        @Field("sentence") String sentence,
                                        @Field("member") String member,
                                        @Field("account") String account,
                                        @Field("billType") String billType,
                                        @Field("time") String time,
                                        @Field("date") String date,
                                        @Field("money") String money);

    /**
     * 手机号注册
     */
    @FormUrlEncoded
    @POST("/chargebook/user/mobile_register.go")
    Single<ApiResponse<RegisterData>> registerMobile(@FieldMap HashMap<String, String> paramMap);

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/user/login.go")
    Single<ApiResponse<LoginData>> login(@FieldMap Map<String, String> paramMap);

    /**
     * This method returns a Call with a raw ResponseBody, so nothing is parsed. The caller must
     * execute or enqueue it and close the body afterwards to release the connection. The long
     * timestamp and iversion headers are sent as decimal text, and the data file is the single
     * multipart part.
     */
    @Multipart
    @POST("/sync/syncdata.go")
    retrofit2.Call<ResponseBody> syncData(@Header("cuserid") String userId, @Header("imei") String imei,
                       @Header("timestamp") long timestamp, @Header("source") String source,
                       @Header("iversion") long version, @Header("md5Code") String md5Code,
                       @Header("sign") String sign, @Part MultipartBody.Part fileBody);

    /**
     * 上传日志
     *
     * @param cmodel   手机型号
     * @param cphoneos 手机系统版本
     * @param cdate    日期
     * @param cmemo    备注
     * @param itype    类型
     * @param content  日志内容
     */
    @Multipart
    @POST("/api/account/upload_appLog")
    retrofit2.Call<ApiResponse> uploadAppLog(@Header("cmodel") String cmodel, @Header("cphoneos") String cphoneos,
                                    @Header("cdate") String cdate, @Header("cmemo") String cmemo,
                                    @Header("itype") String itype, @Part MultipartBody.Part content);

    /**
     * 启动页配置
     */
    @POST("/api/config/startUpNew")
    Single<ApiResponse<StartUpConfig>> fetchStartUpConfig();

    /**
     * The parameters come as currentPage then pageSize, which is the reverse of getTopicList, so
     * the form body lists them in that order. The server reads fields by name, not by position.
     */
    @FormUrlEncoded
    @POST("/api/invitation/getInvitedFriends")
    Single<ApiResponse<PageList<InvitedFriend>>> getInvitedFriends(@Field("currentPage") int currentPage,
                                                               @Field("pageSize") int pageSize);

    /**
     * 获取活动列表
     *
     * @param pageSize    每页个数
     * @param currentPage 页码
     * @param onlyMine    是否只获取已参与的
     */
    @FormUrlEncoded
    @POST("/api/activity/query_activityList")
    Single<ApiResponse<PageList<ActivityItem>>> queryActivityList(@Field("pageSize") int pageSize,
                                                              @Field("currentPage") int currentPage,
                                                              @Field("onlyMine") int onlyMine);

    /**
     * 统计主题使用次数
     */
    @FormUrlEncoded
    @POST("/user/themeCount.go")
    Single<ApiResponse> countThemeUse(@Field("cuserId") String cuserId,
                                  @Field("themeId") int themeId);

    /**
     * The comment id is posted under the field name id, not commentId. The page comes back as
     * ReplyPage instead of the PageList used by the other list endpoints.
     */
    @FormUrlEncoded
    @POST("/api/topic/getReplys")
    Single<ApiResponse<ReplyPage<TopicReply>>> getReplies(@Field("id") String commentId,
                                                      @Field("pageSize") int pageSize, @Field("currentPage") int currentPage);

    /**
     * itype is a String here, as in getUserSign. The result has no typed payload.
     */
    @FormUrlEncoded
    @POST("/api/useracct/add_integral")
    Single<ApiResponse> addIntegral(@Field("cuserId") String userId, @Field("itype") String itype);


    /**
     * 保存共享账本密钥
     */
    @FormUrlEncoded
    @POST("/chargebook/sharebook/save_secretKey.go")
    Single<ApiResponse<SecretKeySaveResult>> saveSecretKey(@Field("cuserId") String cuserId,
                                                       @Field("cbooksId") String cbooksId,
                                                       @Field("secretKey") String secKey);


    /**
     * 发送短信验证码
     *
     * @param mobileNo  手机号码
     * @param type      验证码类型
     * @param appId     渠道类型
     * @param timeStamp 时间戳
     * @param signMsg   签名
     * @param imgYzm    图像验证码
     */
    @FormUrlEncoded
    @POST("/chargebook/user/send_sms.go")
    Single<ApiResponse<VerifyCodeData>> sendSmsCode(@Field("cmobileNo") String mobileNo,
                                                @Field("yzmType") String type, @Field("channelType") String appId,
                                                @Field("timeStamp") Long timeStamp, @Field("signMsg") String signMsg,
                                                @Field("imgYzm") String imgYzm);

    /**
     * 通过短信找回密码
     *
     * @param type      验证码类型
     */
    @FormUrlEncoded
    @POST("/chargebook/user/forget_pwd.go")
    Single<ApiResponse> forgetPassword(@Field("cmobileNo") String mobileNo,
                                   @Field("yzm") String vcode, @Field("newPwd") String password,
                                   @Field("yzmType") String type);

    /**
     * 校验新手机号、验证码有效性及绑定新手机
     *
     * @param cuserId     用户ID
     * @param newMobileNo 新手机号码
     * @param yzmCode     短信验证码
     * @param cpwd        密码
     * @param mobileType  移动设备类型
     */
    @FormUrlEncoded
    @POST("/api/user/checkAndBindMobileNo")
    Single<ApiResponse> checkAndBindMobile(@Field("cuserId") String cuserId, @Field("cmobileNo") String newMobileNo,
                                       @Field("yzm") String yzmCode, @Field("cpwd") String cpwd,
                                       @Field("mobileType") String mobileType, @Field("inviteCode") String inviteCode);

    /**
     * 通过三方登录
     */
    @FormUrlEncoded
    @POST("/oauth/oauthlogin.go")
    Single<ApiResponse<LoginData>> oauthLogin(@FieldMap Map<String, String> paramMap);

    /**
     * 网络请求获取主题列表数据
     *
     * @param version 版本号
     */
    @FormUrlEncoded
    @POST("/api/config/get_themes")
    retrofit2.Call<ApiResponse<ThemeListData>> getThemes(@Field("releaseVersion") String version);

    /**
     * 获取支付记录
     */
    @POST("/chargebook/pay/pay_record.go")
    Single<ApiResponse<PayRecordData>> getPayRecords();

    /**
     * Paging follows getTopicList without the onlyMine flag, and each page holds RelateMeMessage
     * items.
     */
    @FormUrlEncoded
    @POST("/api/notification/getNotifications")
    Single<ApiResponse<PageList<RelateMeMessage>>> getNotifications(@Field("pageSize") int pageSize, @Field("currentPage") int currentPage);

    /**
     * 校验手机号码是否存在
     *
     * @param cmobileNo 手机号码
     */
    @FormUrlEncoded
    @POST("/chargebook/user/check_cphoneExist.go")
    Single<ApiResponse> checkPhoneExists(@Field("cmobileNo") String cmobileNo);

    /**
     * 增加金币
     */
    @FormUrlEncoded
    @POST("/api/useracct/add_gold.go")
    Single<ApiResponse> addGold(@Field("cuserId") String cuserId, @Field("itype") int itype);

    /**
     * The user id is sent under the lower-case key cuserid, unlike the cuserId key most methods
     * here use. Form field names go out exactly as written.
     */
    @FormUrlEncoded
    @POST("/api/account/checkRemind")
    Single<ApiResponse<RemindData>> checkRemind(@Field("releaseVersion") String releaseVersion, @Field("cuserid") String cuserid);

    /**
     * 移除共享记账本成员
     *
     * @param cmemberId 成员用户ID
     * @param cbooksId  账本ID
     * @param istate    状态
     */
    @FormUrlEncoded
    @POST("/chargebook/sharebook/remove_member.go")
    Single<ApiResponse<RemoveMemberResult>> removeShareBookMember(@Field("cmemberId") String cmemberId, @Field("cbooksId") String cbooksId,
                                                              @Field("istate") String istate);

    /**
     * 校验短信验证码
     *
     * @param cmobileNo  手机号码
     * @param yzmType    短信验证码类型
     * @param yzm        验证码
     * @param mobileType 移动设备类型
     */
    @FormUrlEncoded
    @POST("/chargebook/user/check_sms.go")
    Single<ApiResponse> checkSmsCode(@Field("cmobileNo") String cmobileNo,
                                 @Field("yzmType") String yzmType,
                                 @Field("yzm") String yzm,
                                 @Field("mobileType") String mobileType);

    /**
     * 绑定手机号
     *
     * @param mobileType 移动设备类型
     * @param inviteCode 邀请码
     */
    @FormUrlEncoded
    @POST("/chargebook/user/binding_cphone.go")
    Single<ApiResponse> bindPhone(@Field("cuserId") String cuserId, @Field("cmobileNo") String cmobileNo, @Field("yzm") String yzm,
                              @Field("cpwd") String cpwd, @Field("mobileType") String mobileType, @Field("inviteCode") String inviteCode);

    /**
     * 查询个人信息是否存在
     */
    @POST("/api/activity/query_isExistPersonalInfo")
    Single<ApiResponse<PersonalInfoState>> queryPersonalInfoExists();

    /**
     * 记录分享统计信息
     *
     * @param shareType 分享类型
     * @param shareWay  分享方式
     */
    @FormUrlEncoded
    @POST("/api/shareStatis/addShareNum")
    Single<ApiResponse> recordShare(@Field("shareType") int shareType, @Field("shareWay") int shareWay);

    /**
     * 获取图像验证码
     */
    @FormUrlEncoded
    @POST("/chargebook/user/get_imgYzm.go")
    Single<ApiResponse<VerifyCodeData>> getImgCaptcha(@Field("cmobileNo") String cmobileNo);

    /**
     * The reported item id goes out as id, and the report kind goes out as an int decimal.
     */
    @FormUrlEncoded
    @POST("/api/topic/report")
    Single<ApiResponse> reportTopic(@Field("id") String id, @Field("type") int type);

    /**
     * 加入共享记账本
     */
    @FormUrlEncoded
    @POST("/chargebook/sharebook/join_book.go")
    Single<ApiResponse<JoinBookResult>> joinBook(@Field("cuserId") String cuserId, @Field("secretKey") String secretKey);

    /**
     * 设置个人昵称、签名
     */
    @FormUrlEncoded
    @POST("/chargebook/config/push_userSignature.go")
    Single<ApiResponse> pushUserSignature(@Field("crealName") String cnickname, @Field("cuserSignature") String cuserSignature, @Field("cuserId") String cuserId);

    /**
     * 绑定用户信息到三方账号
     */
    @FormUrlEncoded
    @POST("/api/user/bind_oauthAccount.go")
    Single<ApiResponse> bindOauthAccount(@Field("cuserId") String userId,
                                     @Field("oauthId") String oauthId,
                                     @Field("cunionId") String unionId,
                                     @Field("oauthType") String oauthType,
                                     @Field("cicon") String headIcon,
                                     @Field("crealName") String realName);

    /**
     * A GET with no parameters sends only the path, and the wallet payload parses into WalletInfo.
     */
    @GET("/api/wallet/queryWalletMainPage")
    Single<ApiResponse<WalletInfo>> queryWalletMainPage();

    /**
     * 查询密钥输入状态
     */
    @FormUrlEncoded
    @POST("/chargebook/sharebook/get_secretInputState.go")
    Single<ApiResponse> getSecretInputState(@Field("cuserId") String cuserId);

    /**
     * 查询评论基本信息
     *
     * @param commentId   评论ID
     * @param iType       查询方式
     */
    @FormUrlEncoded
    @POST("/api/topic/queryBaseReply")
    Single<ApiResponse<BaseReplyData>> queryCommentBase(@Field("commentId") String commentId,
                                                    @Field("itype") int iType);
    /**
     * 查询共享记账密钥
     */
    @FormUrlEncoded
    @POST("/chargebook/sharebook/query_secretKey.go")
    Single<ApiResponse<SecretKeyData>> querySecretKey(@Field("cuserId") String cuserId, @Field("cbooksId") String cbooksId);

    /**
     * 账号校验
     */
    @FormUrlEncoded
    @POST("/api/user/accountCheck")
    Single<ApiResponse> checkAccount(@Field("oldPhone") String oldPhone,
                                 @Field("pwd") String pwd, @Field("mobileType") String mobileType);

    /**
     * A parameterless GET that parses the push history into PushHistory.
     */
    @GET("/api/push/getHistoryPushMsg")
    Single<ApiResponse<PushHistory>> getPushHistory();

    /**
     * This POST carries no form, so the body is empty. appId travels as a request header, and a
     * null value removes that header.
     */
    @POST("/api/account/query_wishType")
    Single<ApiResponse<WishTypeData>> queryWishType(@Header("appId") String appId);

    /**
     * The medal id is posted under medalId, and the change kind goes out as an int in type.
     */
    @FormUrlEncoded
    @POST("/api/user/updateMedalState")
    Single<ApiResponse> updateMedalState(@Field("medalId") String id, @Field("type") int type);

    /**
     * 关于我们接口
     */
    @POST("/api/config/about_us")
    Single<ApiResponse<AboutUsData>> getAboutUs(@Header("appId") String appId, @Header("accessToken") String accessToken);

    /**
     * 通过三方账号查询用户
     */
    @FormUrlEncoded
    @POST("/api/user/query_userInfoByOauthId.go")
    Single<ApiResponse<SimpleUserData>> queryUserByOauthId(@Field("oauthId") String oauthId,
                                                       @Field("cunionId") String unionId,
                                                       @Field("oauthType") String oauthType);

    /**
     * 获取邀请信息
     */
    @POST("/api/invitation/inviteFriends")
    Single<ApiResponse<InviteInfo>> inviteFriends();

    /**
     * 获取头条配置
     *
     * @param appId 应用标识
     */
    @POST("/api/config/get_headlines")
    Single<ApiResponse<HeadLines>> getHeadlines(@Header("appId") String appId);

    /**
     * 获取广告
     */
    @FormUrlEncoded
    @POST("/chargebook/config/queryAdverts.go")
    Single<ApiResponse<List<AdData>>> queryAdvertData(@Field("position") String location,
                                                  @Field("advertsAuth") String mz_user_in);

    /**
     * The two ids are sent as query parameters. The caller-supplied Cache-Control header is
     * honoured by an OkHttp cache if the client has one, and passing null omits the header.
     */
    @GET("/api/account/query_imgAddr")
    Single<ApiResponse<ImageAddressData>> queryImageAddress(@Query("cuserId") String cuserId,
                                                        @Query("location") String location,
                                                        @Header("Cache-Control") String cacheControl);

    /**
     * An empty-bodied POST whose reply parses into NotificationCount.
     */
    @POST("/api/notification/getNotificationCount")
    Single<ApiResponse<NotificationCount>> getNotificationCount();

    /**
     * 查询支付结果
     *
     * @param tradeNo 交易号
     */
    @FormUrlEncoded
    @POST("/chargebook/pay/query_payResult.go")
    Single<ApiResponse<PayResultData>> queryPayResult(@Field("tradeNo") String tradeNo);

    /**
     * 返回原始json数据
     */
    @FormUrlEncoded
    @POST("/chargebook/config/queryAdverts.go")
    Single<ResponseBody> queryAdvertsSimple(@Field("position") String location,
                              @Field("advertsAuth") String mz_user_in);

    /**
     * 地点查询 (高德API)
     *
     * @param keywords 关键字
     * @param key      key
     * @param city     城市
     */
    @GET("http://restapi.amap.com/v3/place/text?output=json&extensions=base")
    Single<PlaceSearchResult> searchPlacesByText(@Query("keywords") String keywords, @Query("key") String key, @Query("city") String city);

    /**
     * Another empty-bodied POST, with the payload parsed into ShareTreeData.
     */
    @POST("/api/useracct/share_tree")
    Single<ApiResponse<ShareTreeData>> shareTree();

    /**
     * 获取主题
     *
     * @param themeIds 主题ID
     */
    @FormUrlEncoded
    @POST("/api/config/get_themes")
    Single<ApiResponse<ThemeData>> getThemesByIds(@Field("themeIds") String themeIds);

    /**
     * 解绑三方登录
     */
    @FormUrlEncoded
    @POST("/api/user/unbind_oauthAccount.go")
    Single<ApiResponse> unbindOauthAccount(@Field("cuserId") String cuserId,
                                       @Field("oauthType") String oauthType);

    /**
     * 获取打开app所能获取到的能量
     */
    @POST("/api/treeEnergy/getAllStartUp.go")
    Single<ApiResponse<StartUpEnergy>> getStartUpEnergy();

    /**
     * 获取礼物
     */
    @FormUrlEncoded
    @POST("/chargebook/config/get_gifts.go")
    Single<ApiResponse<GiftData>> getGifts(@Field("wishName") String wishName);

    /**
     * 上传身份信息
     */
    @FormUrlEncoded
    @POST("/api/lottery/uploadID")
    Single<ApiResponse> uploadIdentity(@Field("IDName") String IDName,
                                   @Field("IDNum") String IDNum);

    /**
     * 获取能量列表
     */
    @POST("/api/treeEnergy/getTreeEnergies.go")
    Single<ApiResponse<TreeEnergies>> getTreeEnergies();

    /**
     * 查询三方绑定状态
     */
    @FormUrlEncoded
    @POST("/api/user/query_isBind.go")
    Single<ApiResponse<BindState>> queryBindState(@Field("cuserId") String cuserId);

    /**
     * 资讯上评论或回复评论
     *
     * @param content   内容
     */
    @FormUrlEncoded
    @POST("/api/topic/reply")
    Single<ApiResponse<TopicReply>> replyTopic(@Field("id") String commentId, @Field("content") String content);

    /**
     * 查询更新说明列表
     */
    @POST("/api/config/query_updateIntroductionList")
    Single<ApiResponse<UpdateIntroductionList>> queryUpdateIntroductionList();
    /**
     * 通过手机号查询用户
     */
    @FormUrlEncoded
    @POST("/api/user/query_userInfoByMobileNo.go")
    Single<ApiResponse<SimpleUserData>> queryUserByMobile(@Field("cmobileNo") String cmobileNo);

    /**
     * 记账打卡
     */
    @FormUrlEncoded
    @POST("/api/activity/winBonus/punchIn")
    Single<ApiResponse> punchIn(@Field("cuserId") String cuserId, @Field("period") String period);

    /**
     * 获取获奖记录
     */
    @POST("/api/topic/awardHistories")
    Single<ApiResponse<AwardHistories>> getAwardHistories();

    /**
     * 查询账单分析结果
     */
    @FormUrlEncoded
    @POST("/api/activity/query_billAnalysisResult")
    Single<ApiResponse<BillAnalysisResult>> queryBillAnalysisResult(@Field("activityId") String activityId);

    /**
     * 查询未支付订单
     */
    @FormUrlEncoded
    @POST("/api/pay/unpay")
    Single<ApiResponse<UnpaidOrder>> queryUnpaidOrder(@Field("payType") String payChannel, @Field("comboId") String comboId);

    /**
     * vip特权配置
     */
    @POST("api/vip/config/getPrivilegeConfig")
    Single<ApiResponse<VipPrivilegeConfig>> getPrivilegeConfig();

    /**
     * 撤销账单分析
     */
    @FormUrlEncoded
    @POST("/api/activity/undoBillAnalysis")
    Single<ApiResponse> undoBillAnalysis(@Field("activityId") String activityId);

    /**
     * 华为支付
     */
    @FormUrlEncoded
    @POST("/api/pay/huaweiPay")
    Single<ApiResponse<PayOrderData>> huaweiPay(@Field("payType") String channel, @Field("comboId") String comboId);

    /**
     * vip开通价格配置
     */
    @POST("/api/vip/config/getPriceConfig")
    Single<ApiResponse<VipPriceConfig>> getPriceConfig();

    /**
     * 获取话题统计数
     */
    @FormUrlEncoded
    @POST("/api/topic/getCounts")
    Single<ApiResponse<TopicCounts>> getTopicCounts(@Field("topicId") String topicId);

    /**
     * vip购买记录
     */
    @POST("/api/vip/queryBuyRecordList")
    Single<ApiResponse<VipBuyRecords>> getBuyRecords();

    /**
     * 查询用户参加活动的状态
     *
     * @param projectId 活动项目ID
     */
    @FormUrlEncoded
    @POST("/api/activity/query_activityParticipateState")
    Single<ApiResponse<ActivityParticipateState>> queryActivityParticipateState(@Field("projectId") String projectId);

    /**
     * 查询备份日期区间
     */
    @POST("/api/account/queryBackupDateInterval")
    Single<ApiResponse<BackupDateInterval>> getBackupDateInterval();

    /**
     * 获取单个资讯基本信息
     */
    @FormUrlEncoded
    @POST("/api/topic/getTopicInfo")
    Single<ApiResponse<TopicInfo>> getTopicInfo(@Field("topicId") String topicId);

    /**
     * 查询vip权益
     */
    @POST("/api/vip/queryVipBenefit")
    Single<ApiResponse<VipBenefitData>> getVipBenefits();

    /**
     * 修改点赞状态
     */
    @FormUrlEncoded
    @POST("/api/topic/changePraiseStatus")
    Single<ApiResponse<FollowResult>> changePraiseStatus(@Field("commentIds") String followIds);

    /**
     * 查询用户勋章信息
     */
    @POST("/api/user/queryMedals")
    Single<ApiResponse<MedalData>> getMedals();

    /**
     * 批量修改关注状态
     */
    @FormUrlEncoded
    @POST("/api/topic/changeFollowStatus")
    Single<ApiResponse> changeFollowStatus(@Field("topicIds") String followIds);

    /**
     * 检查用户勋章达成状态
     */
    @POST("/api/user/checkUpdateUserMedalGrade")
    Single<ApiResponse> checkUpdateUserMedalGrade();

    /**
     * This sends the same path and topicIds field as changeFollowStatus. The only difference is
     * that this variant parses the reply payload into FollowResult instead of reading only the
     * envelope.
     */
    @FormUrlEncoded
    @POST("/api/topic/changeFollowStatus")
    Single<ApiResponse<FollowResult>> changeFollowStatusResult(@Field("topicIds") String followIds);

    /**
     * 精选内容
     */
    @POST("/api/config/yofish_choice")
    Single<ApiResponse<FeaturedChoice>> getFeaturedChoice();

    /**
     * 记账打卡
     */
    @FormUrlEncoded
    @POST("/api/activity/clock_account")
    Single<ApiResponse<ClockAccountResult>> clockAccount(@Field("activityId") String activityId);

    /**
     * 查询首页广告
     */
    @POST("/api/config/queryHomepageAdverts")
    Single<ApiResponse<HomepageAdverts>> getHomepageAdverts();

    /**
     * 分享
     */
    @FormUrlEncoded
    @POST("/api/topic/share")
    Single<ApiResponse> shareTopic(@Field("proId") String topicId);

    /**
     * 使用完整url获取数据
     */
    @GET
    Single<ResponseBody> getRawUrl(@Url String url);

    /**
     * The month text is passed through unchanged, so its format must match what the server
     * expects. The ranking parses into MonthRankData.
     */
    @FormUrlEncoded
    @POST("/api/invitation/getMonthRank")
    Single<ApiResponse<MonthRankData>> getMonthRank(@Field("month") String month);

    /**
     * 填写邀请码
     */
    @FormUrlEncoded
    @POST("/api/invitation/inputInviteCode")
    Single<ApiResponse> inputInviteCode(@Field("inviteCode") String inviteCode);

    /**
     * 删除回复
     */
    @FormUrlEncoded
    @POST("/api/topic/deleteReply")
    Single<ApiResponse> deleteReply(@Field("replyId") String replyId);

    /**
     * 账号状态（冻结等提示）
     */
    @POST("/api/user/checkAccountState")
    Single<ApiResponse> checkAccountState();

    /**
     * 用户警告
     */
    @POST("/api/user/getUserWarning")
    Single<ApiResponse> getUserWarning();

    /**
     * 会员中心信息
     */
    @POST("/api/vip/queryVipCenter")
    Single<ApiResponse<VipCenterData>> getVipCenterInfo();

    /**
     * 查询备份列表
     */
    @POST("/api/account/queryBackupList")
    Single<ApiResponse<BackupList>> getBackupList();

    /**
     * 检查更新（含微信群）
     */
    @FormUrlEncoded
    @POST("/api/config/checkUpdate")
    Single<ApiResponse<AboutUsData>> checkForUpdate(@Field("releaseVersion") String version, @Field("channel") String channel);
}

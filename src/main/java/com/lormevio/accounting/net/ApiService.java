package com.lormevio.accounting.net;

import b.a.ak;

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
import com.lormevio.accounting.data.VipPriceConfig;
import com.lormevio.accounting.data.VipPrivilegeConfig;
import com.lormevio.accounting.data.VoiceForecastResult;
import com.lormevio.accounting.data.WalletInfo;
import com.lormevio.accounting.net.data.AboutUsData;
import com.lormevio.accounting.net.data.ActivityItem;
import com.lormevio.accounting.net.data.ActivityParticipateState;
import com.lormevio.accounting.net.data.AnnouncementData;
import com.lormevio.accounting.net.data.BackupDateInterval;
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

import d.af;
import d.y;

import f.c.c_2;
import f.c.d_2;
import f.c.e_2;
import f.c.f_2;
import f.c.i;
import f.c.l;
import f.c.o;
import f.c.q;
import f.c.s;
import f.c.t;
import f.c.x;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ApiService {

    @e_2
    @o(a = "/api/notification/read")
    ak<ApiResponse> markNotificationRead(@c_2(a = "notificationId") String notifidationId);

    @e_2
    @o(a = "/api/notification/delete")
    ak<ApiResponse> deleteNotification(@c_2(a = "notificationId") String notifidationId);


    @e_2
    @o(a = "/api/activity/winBonus/queryJoinPeriod")
    ak<ApiResponse<JoinPeriodData>> queryJoinPeriod(@c_2(a = "cuserId") String cuserId);

    @e_2
    @o(a = "/api/treeEnergy/pickTreeEnergy.go")
    ak<ApiResponse> pickTreeEnergy(@c_2(a = "energyId") String energyId);

    @f_2(a = "/api/activity/winBonus/appShareStatis")
    ak<ApiResponse> reportWinBonusShare(@t(a = "pageUrl") String pageUrl);

    /**
     * 恢复用户数据
     */
    @e_2
    @o(a = "/api/account/recoverUserData")
    f.c_2<af> recoverUserData(@c_2(a = "backId") String backId);

    @e_2
    @o(a = "/api/vip/receiveVipBenefit")
    ak<ApiResponse> receiveVipBenefit(@c_2(a = "bid") String bid);

    @e_2
    @o(a = "/api/pay/mzPay")
    ak<ApiResponse<PayOrderData>> purchaseMzCombo(@c_2(a = "comboId") String comboId);

    @o(a = "/api/config/get_banner")
    ak<ApiResponse<HomeData>> fetchBanners();

    @f_2(a = "/api/pushUser/clickMsg")
    ak<ApiResponse> clickPushMsg(@t(a = "pushNo") int pushNo, @t(a = "state") int state);

    @e_2
    @o(a = "/api/topic/getTopicList")
    ak<ApiResponse<PageList<TopicItem>>> getTopicList(@c_2(a = "pageSize") int pageSize, @c_2(a = "currentPage") int currentPage, @c_2(a = "onlyMine") int onlyMine);

    @e_2
    @o(a = "/api/shareStatis/addShareNum")
    ak<ApiResponse> addShareNum(@c_2(a = "shareWay") int shareWay, @c_2(a = "pageUrl") String pageUrl);

    @l
    @o(a = "/user/uploadIcon.go")
    ak<ApiResponse<UploadIconResult>> uploadIcon(@q y.b_2 icon, @q y.b_2 thumb);

    @l
    @o(a = "/api/topic/comment")
    ak<ApiResponse> postTopicComment(@q y.b_2 comment, @q y.b_2 voice, @q List<y.b_2> images);

    @f_2(a = "http://203.0.113.10/tmp/tinker/{tinkerId}.json")
    ak<ApiResponse<MaintenanceData>> fetchTinkerPatch(@s(a = "tinkerId") String tinkerId);

    @e_2
    @o(a = "/api/activity/save_billAnalysisResult")
    ak<ApiResponse> saveBillAnalysisResult(@c_2(a = "activityId") String activityId, @c_2(a = "totalExpand") double totalExpand, @c_2(a = "totalIncome") double totalIncome, @c_2(a = "necessaryConsume") double necessaryConsume, @c_2(a = "heartConsume") double heartConsume, @c_2(a = "unnecessaryConsume") double unnecessaryConsume, @c_2(a = "sex") int sex, @c_2(a = "birthday") int birthday, @c_2(a = "province") String province, @c_2(a = "city") String city);

    /**
     * 明细查询
     */
    @e_2
    @o(a = "/api/useracct/query_goldDetail")
    ak<ApiResponse<GoldDetailData>> queryGoldDetail(@c_2(a = "cuserId") String cuserId, @c_2(a = "itype") int iType);


    @e_2
    @o(a = "/api/topic/queryBaseReply")
    ak<ApiResponse<BaseReplyData>> queryBaseReply(@c_2(a = "commentId") String commentId, @c_2(a = "replyCount") int replyCount, @c_2(a = "itype") int itype);

    @e_2
    @o(a = "/api/topic/getComments")
    ak<ApiResponse<PageList<TopicComment>>> getTopicComments(@c_2(a = "topicId") String topicId, @c_2(a = "pageSize") int pageSize, @c_2(a = "currentPage") int currentPage, @c_2(a = "orderType") int orderType);

    @e_2
    @o(a = "/admin/announcement.go")
    ak<AnnouncementData> getAnnouncement(@c_2(a = "aid") String aid, @c_2(a = "pn") int pn, @i(a = "Cache-Control") String cacheControl);

    @l
    @o(a = "/sync/syncAudio")
    ak<ApiResponse> syncAudio(@i(a = "sign") String sign, @q y.b_2 audio);

    @e_2
    @o(a = "/user/initUserData.go")
    ak<ApiResponse> initUserData(@c_2(a = "oldUserId") String oldUserId, @c_2(a = "cuserId") String cuserId);

    @f_2(a = "http://restapi.amap.com/v3/place/around?output=json&extensions=base")
    ak<PlaceSearchResult> searchNearbyPlaces(@t(a = "location") String location, @t(a = "key") String amapKey, @t(a = "radius") int radius);

    @e_2
    @o(a = "/api/useracct/user_sign")
    ak<ApiResponse<UserSignData>> getUserSign(@c_2(a = "cuserId") String cuserId, @c_2(a = "itype") String type, @c_2(a = "version") String version);

    @e_2
    @o(a = "/api/user/sendVerify")
    ak<ApiResponse<VerifyCodeData>> sendVerifyCode(@c_2(a = "cmobileNo") String phone, @c_2(a = "yzmType") String yzmType, @c_2(a = "channelType") String appId,
                                                   @c_2(a = "timeStamp") Long timeStamp, @c_2(a = "signMsg") String signMsg, @c_2(a = "imgYzm") String imgYzm);

    /**
     * 维护检查
     */
    @e_2
    @o(a = "/api/account/maintenanceByAndroid")
    ak<ApiResponse<MaintenanceData>> checkMaintenance(@c_2(a = "appVersion") String appVersion, @c_2(a = "tinker_id") String tinkerId,
                                                      @c_2(a = "patch_id") String patchId, @c_2(a = "flavor") String flavor);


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
    @e_2
    @o(a = "/user/sendChargeEmail.go")
    ak<ApiResponse> sendChargeEmail(@c_2(a = "cuserId") String cuserId, @c_2(a = "beginDate") String beginDate,
                                    @c_2(a = "endDate") String endDate, @c_2(a = "email") String emailAddr,
                                    @c_2(a = "itype") int bookType, @c_2(a = "ids") String bookId);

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
    @e_2
    @o(a = "/admin/productProposal.go")
    ak<ApiResponse> submitProductProposal(@c_2(a = "cuserid") String cuserId, @c_2(a = "type") String type, @c_2(a = "ccontact") String contactInfo,
                                          @c_2(a = "ccontent") String feedback, @c_2(a = "isystem") int isSystem, @c_2(a = "cmodel") String model,
                                          @c_2(a = "cversion") String version, @c_2(a = "cphoneos") String phoneOs, @c_2(a = "ilabel") String propLabel);

    /**
     * 同步图片
     *
     * @param type      同步类型
     * @param billTime  账单日期
     * @param billImg   图片
     * @param thumbImg  缩略图
     */
    @l
    @o(a = "/sync/syncimg.go")
    ak<ApiResponse> syncImage(@i(a = "imageName") String imgName, @i(a = "thumbName") String thumbName,
                              @i(a = "syncType") String type, @i(a = "sign") String sign, @i(a = "billDate") String billTime,
                              @q y.b_2 billImg, @q y.b_2 thumbImg);

    /**
     * 添加共享记账本
     */
    @e_2
    @o(a = "/chargebook/sharebook/add_shareBook.go")
    ak<ApiResponse<ShareBookData>> addShareBook(@c_2(a = "cuserId") String userId,
                                                @c_2(a = "cbookName") String bookName,
                                                @c_2(a = "cbookColor") String bookColor,
                                                @c_2(a = "iparentType") String parentType,
                                                @c_2(a = "cwriteDate") String writeDate,
                                                @c_2(a = "operatorType") String opType);

    /**
     * 打赏申请
     *
     * @param mobType     移动设备类型
     * @param model       机型
     * @param payDate     日期
     */
    @e_2
    @o(a = "/api/pay/reward")
    ak<ApiResponse<RewardPayData>> payReward(@c_2(a = "payType") String payType,
                                             @c_2(a = "mobileType") String mobType,
                                             @c_2(a = "payMoney") String payMon,
                                             @c_2(a = "memo") String memo,
                                             @c_2(a = "cimei") String cimei,
                                             @c_2(a = "cmodel") String model,
                                             @c_2(a = "cwriteDate") String payDate);

    /**
     * 语音记账
     */
    @e_2
    @o(a = "/api/voice/forecast")
    ak<ApiResponse<VoiceForecastResult>> forecastVoice(@c_2(a = "sentence") String cmd,
                                                       @c_2(a = "userId") String userid,
                                                       @c_2(a = "bookType") String books,
                                                       @c_2(a = "members") String members,
                                                       @c_2(a = "accounts") String accounts,
                                                       @c_2(a = "billTypesIn") String billTypesIn,
                                                       @c_2(a = "billTypesOut") String billTypesOut,
                                                       @c_2(a = "signMsg") String sign);

    /**
     * 将三方登录记录关联到手机号码
     *
     * @param mergeType   合并方式
     * @param yzmCode     验证码
     * @param password    账号密码
     */
    @e_2
    @o(a = "/api/user/bind_mergeAccount.go")
    ak<ApiResponse<MergeAccountResult>> bindMergeAccount(@c_2(a = "cuserId") String userId,
                                                         @c_2(a = "cmobileNo") String mobileNo,
                                                         @c_2(a = "oauthId") String oauthId,
                                                         @c_2(a = "cunionId") String unionId,
                                                         @c_2(a = "oauthType") String oauthType,
                                                         @c_2(a = "crealName") String realName,
                                                         @c_2(a = "cicon") String headIcon,
                                                         @c_2(a = "mergeType") String mergeType,
                                                         @c_2(a = "yzm") String yzmCode,
                                                         @c_2(a = "cpwd") String password);

    @e_2
    @o(a = "/api/voice/feedBack")
    ak<ApiResponse> submitVoiceFeedback(@c_2(a = "isOk") String isOk,
                                        @c_2(a = "uuid") String uuid,
                                        @c_2(a = "userId") String userid,
                                        @c_2(a = "bookType") String bookType,
                                        @c_2(a = "sentence") String sentence,
                                        @c_2(a = "member") String member,
                                        @c_2(a = "account") String account,
                                        @c_2(a = "billType") String billType,
                                        @c_2(a = "time") String time,
                                        @c_2(a = "date") String date,
                                        @c_2(a = "money") String money);

    /**
     * 手机号注册
     */
    @e_2
    @o(a = "/chargebook/user/mobile_register.go")
    ak<ApiResponse<RegisterData>> registerMobile(@d_2 HashMap<String, String> paramMap);

    /**
     * 登录
     */
    @e_2
    @o(a = "/user/login.go")
    ak<ApiResponse<LoginData>> login(@d_2 Map<String, String> paramMap);

    @l
    @o(a = "/sync/syncdata.go")
    f.c_2<af> syncData(@i(a = "cuserid") String userId, @i(a = "imei") String imei,
                       @i(a = "timestamp") long timestamp, @i(a = "source") String source,
                       @i(a = "iversion") long version, @i(a = "md5Code") String md5Code,
                       @i(a = "sign") String sign, @q y.b_2 fileBody);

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
    @l
    @o(a = "/api/account/upload_appLog")
    f.c_2<ApiResponse> uploadAppLog(@i(a = "cmodel") String cmodel, @i(a = "cphoneos") String cphoneos,
                                    @i(a = "cdate") String cdate, @i(a = "cmemo") String cmemo,
                                    @i(a = "itype") String itype, @q y.b_2 content);

    /**
     * 启动页配置
     */
    @o(a = "/api/config/startUpNew")
    ak<ApiResponse<StartUpConfig>> fetchStartUpConfig();

    @e_2
    @o(a = "/api/invitation/getInvitedFriends")
    ak<ApiResponse<PageList<InvitedFriend>>> getInvitedFriends(@c_2(a = "currentPage") int currentPage,
                                                               @c_2(a = "pageSize") int pageSize);

    /**
     * 获取活动列表
     *
     * @param pageSize    每页个数
     * @param currentPage 页码
     * @param onlyMine    是否只获取已参与的
     */
    @e_2
    @o(a = "/api/activity/query_activityList")
    ak<ApiResponse<PageList<ActivityItem>>> queryActivityList(@c_2(a = "pageSize") int pageSize,
                                                              @c_2(a = "currentPage") int currentPage,
                                                              @c_2(a = "onlyMine") int onlyMine);

    /**
     * 统计主题使用次数
     */
    @e_2
    @o(a = "/user/themeCount.go")
    ak<ApiResponse> countThemeUse(@c_2(a = "cuserId") String cuserId,
                                  @c_2(a = "themeId") int themeId);

    @e_2
    @o(a = "/api/topic/getReplys")
    ak<ApiResponse<ReplyPage<TopicReply>>> getReplies(@c_2(a = "id") String commentId,
                                                      @c_2(a = "pageSize") int pageSize, @c_2(a = "currentPage") int currentPage);

    @e_2
    @o(a = "/api/useracct/add_integral")
    ak<ApiResponse> addIntegral(@c_2(a = "cuserId") String userId, @c_2(a = "itype") String itype);


    /**
     * 保存共享账本密钥
     */
    @e_2
    @o(a = "/chargebook/sharebook/save_secretKey.go")
    ak<ApiResponse<SecretKeySaveResult>> saveSecretKey(@c_2(a = "cuserId") String cuserId,
                                                       @c_2(a = "cbooksId") String cbooksId,
                                                       @c_2(a = "secretKey") String secKey);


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
    @e_2
    @o(a = "/chargebook/user/send_sms.go")
    ak<ApiResponse<VerifyCodeData>> sendSmsCode(@c_2(a = "cmobileNo") String mobileNo,
                                                @c_2(a = "yzmType") String type, @c_2(a = "channelType") String appId,
                                                @c_2(a = "timeStamp") Long timeStamp, @c_2(a = "signMsg") String signMsg,
                                                @c_2(a = "imgYzm") String imgYzm);

    /**
     * 通过短信找回密码
     *
     * @param type      验证码类型
     */
    @e_2
    @o(a = "/chargebook/user/forget_pwd.go")
    ak<ApiResponse> forgetPassword(@c_2(a = "cmobileNo") String mobileNo,
                                   @c_2(a = "yzm") String vcode, @c_2(a = "newPwd") String password,
                                   @c_2(a = "yzmType") String type);

    /**
     * 校验新手机号、验证码有效性及绑定新手机
     *
     * @param cuserId     用户ID
     * @param newMobileNo 新手机号码
     * @param yzmCode     短信验证码
     * @param cpwd        密码
     * @param mobileType  移动设备类型
     */
    @e_2
    @o(a = "/api/user/checkAndBindMobileNo")
    ak<ApiResponse> checkAndBindMobile(@c_2(a = "cuserId") String cuserId, @c_2(a = "cmobileNo") String newMobileNo,
                                       @c_2(a = "yzm") String yzmCode, @c_2(a = "cpwd") String cpwd,
                                       @c_2(a = "mobileType") String mobileType, @c_2(a = "inviteCode") String inviteCode);

    /**
     * 通过三方登录
     */
    @e_2
    @o(a = "/oauth/oauthlogin.go")
    ak<ApiResponse<LoginData>> oauthLogin(@d_2 Map<String, String> paramMap);

    /**
     * 网络请求获取主题列表数据
     *
     * @param version 版本号
     */
    @e_2
    @o(a = "/api/config/get_themes")
    f.c_2<ApiResponse<ThemeListData>> getThemes(@c_2(a = "releaseVersion") String version);

    /**
     * 获取支付记录
     */
    @o(a = "/chargebook/pay/pay_record.go")
    ak<ApiResponse<PayRecordData>> getPayRecords();

    @e_2
    @o(a = "/api/notification/getNotifications")
    ak<ApiResponse<PageList<RelateMeMessage>>> getNotifications(@c_2(a = "pageSize") int pageSize, @c_2(a = "currentPage") int currentPage);

    /**
     * 校验手机号码是否存在
     *
     * @param cmobileNo 手机号码
     */
    @e_2
    @o(a = "/chargebook/user/check_cphoneExist.go")
    ak<ApiResponse> checkPhoneExists(@c_2(a = "cmobileNo") String cmobileNo);

    /**
     * 增加金币
     */
    @e_2
    @o(a = "/api/useracct/add_gold.go")
    ak<ApiResponse> addGold(@c_2(a = "cuserId") String cuserId, @c_2(a = "itype") int itype);

    @e_2
    @o(a = "/api/account/checkRemind")
    ak<ApiResponse<RemindData>> checkRemind(@c_2(a = "releaseVersion") String releaseVersion, @c_2(a = "cuserid") String cuserid);

    /**
     * 移除共享记账本成员
     *
     * @param cmemberId 成员用户ID
     * @param cbooksId  账本ID
     * @param istate    状态
     */
    @e_2
    @o(a = "/chargebook/sharebook/remove_member.go")
    ak<ApiResponse<RemoveMemberResult>> removeShareBookMember(@c_2(a = "cmemberId") String cmemberId, @c_2(a = "cbooksId") String cbooksId,
                                                              @c_2(a = "istate") String istate);

    /**
     * 校验短信验证码
     *
     * @param cmobileNo  手机号码
     * @param yzmType    短信验证码类型
     * @param yzm        验证码
     * @param mobileType 移动设备类型
     */
    @e_2
    @o(a = "/chargebook/user/check_sms.go")
    ak<ApiResponse> checkSmsCode(@c_2(a = "cmobileNo") String cmobileNo,
                                 @c_2(a = "yzmType") String yzmType,
                                 @c_2(a = "yzm") String yzm,
                                 @c_2(a = "mobileType") String mobileType);

    /**
     * 绑定手机号
     *
     * @param mobileType 移动设备类型
     * @param inviteCode 邀请码
     */
    @e_2
    @o(a = "/chargebook/user/binding_cphone.go")
    ak<ApiResponse> bindPhone(@c_2(a = "cuserId") String cuserId, @c_2(a = "cmobileNo") String cmobileNo, @c_2(a = "yzm") String yzm,
                              @c_2(a = "cpwd") String cpwd, @c_2(a = "mobileType") String mobileType, @c_2(a = "inviteCode") String inviteCode);

    /**
     * 查询个人信息是否存在
     */
    @o(a = "/api/activity/query_isExistPersonalInfo")
    ak<ApiResponse<PersonalInfoState>> queryPersonalInfoExists();

    /**
     * 记录分享统计信息
     *
     * @param shareType 分享类型
     * @param shareWay  分享方式
     */
    @e_2
    @o(a = "/api/shareStatis/addShareNum")
    ak<ApiResponse> recordShare(@c_2(a = "shareType") int shareType, @c_2(a = "shareWay") int shareWay);

    /**
     * 获取图像验证码
     */
    @e_2
    @o(a = "/chargebook/user/get_imgYzm.go")
    ak<ApiResponse<VerifyCodeData>> getImgCaptcha(@c_2(a = "cmobileNo") String cmobileNo);

    @e_2
    @o(a = "/api/topic/report")
    ak<ApiResponse> reportTopic(@c_2(a = "id") String id, @c_2(a = "type") int type);

    /**
     * 加入共享记账本
     */
    @e_2
    @o(a = "/chargebook/sharebook/join_book.go")
    ak<ApiResponse<JoinBookResult>> joinBook(@c_2(a = "cuserId") String cuserId, @c_2(a = "secretKey") String secretKey);

    /**
     * 设置个人昵称、签名
     */
    @e_2
    @o(a = "/chargebook/config/push_userSignature.go")
    ak<ApiResponse> pushUserSignature(@c_2(a = "crealName") String cnickname, @c_2(a = "cuserSignature") String cuserSignature, @c_2(a = "cuserId") String cuserId);

    /**
     * 绑定用户信息到三方账号
     */
    @e_2
    @o(a = "/api/user/bind_oauthAccount.go")
    ak<ApiResponse> bindOauthAccount(@c_2(a = "cuserId") String userId,
                                     @c_2(a = "oauthId") String oauthId,
                                     @c_2(a = "cunionId") String unionId,
                                     @c_2(a = "oauthType") String oauthType,
                                     @c_2(a = "cicon") String headIcon,
                                     @c_2(a = "crealName") String realName);

    @f_2(a = "/api/wallet/queryWalletMainPage")
    ak<ApiResponse<WalletInfo>> queryWalletMainPage();

    /**
     * 查询密钥输入状态
     */
    @e_2
    @o(a = "/chargebook/sharebook/get_secretInputState.go")
    ak<ApiResponse> getSecretInputState(@c_2(a = "cuserId") String cuserId);

    /**
     * 查询评论基本信息
     *
     * @param commentId   评论ID
     * @param iType       查询方式
     */
    @e_2
    @o(a = "/api/topic/queryBaseReply")
    ak<ApiResponse<BaseReplyData>> queryCommentBase(@c_2(a = "commentId") String commentId,
                                                    @c_2(a = "itype") int iType);
    /**
     * 查询共享记账密钥
     */
    @e_2
    @o(a = "/chargebook/sharebook/query_secretKey.go")
    ak<ApiResponse<SecretKeyData>> querySecretKey(@c_2(a = "cuserId") String cuserId, @c_2(a = "cbooksId") String cbooksId);

    /**
     * 账号校验
     */
    @e_2
    @o(a = "/api/user/accountCheck")
    ak<ApiResponse> checkAccount(@c_2(a = "oldPhone") String oldPhone,
                                 @c_2(a = "pwd") String pwd, @c_2(a = "mobileType") String mobileType);

    @f_2(a = "/api/push/getHistoryPushMsg")
    ak<ApiResponse<PushHistory>> getPushHistory();

    @o(a = "/api/account/query_wishType")
    ak<ApiResponse<WishTypeData>> queryWishType(@i(a = "appId") String appId);

    @e_2
    @o(a = "/api/user/updateMedalState")
    ak<ApiResponse> updateMedalState(@c_2(a = "medalId") String id, @c_2(a = "type") int type);

    /**
     * 关于我们接口
     */
    @o(a = "/api/config/about_us")
    ak<ApiResponse<AboutUsData>> getAboutUs(@i(a = "appId") String appId, @i(a = "accessToken") String accessToken);

    /**
     * 通过三方账号查询用户
     */
    @e_2
    @o(a = "/api/user/query_userInfoByOauthId.go")
    ak<ApiResponse<SimpleUserData>> queryUserByOauthId(@c_2(a = "oauthId") String oauthId,
                                                       @c_2(a = "cunionId") String unionId,
                                                       @c_2(a = "oauthType") String oauthType);

    /**
     * 获取邀请信息
     */
    @o(a = "/api/invitation/inviteFriends")
    ak<ApiResponse<InviteInfo>> inviteFriends();

    /**
     * 获取头条配置
     *
     * @param appId 应用标识
     */
    @o(a = "/api/config/get_headlines")
    ak<ApiResponse<HeadLines>> getHeadlines(@i(a = "appId") String appId);

    /**
     * 获取广告
     */
    @e_2
    @o(a = "/chargebook/config/queryAdverts.go")
    ak<ApiResponse<List<AdData>>> queryAdvertData(@c_2(a = "position") String location,
                                                  @c_2(a = "advertsAuth") String mz_user_in);

    @f_2(a = "/api/account/query_imgAddr")
    ak<ApiResponse<ImageAddressData>> queryImageAddress(@t(a = "cuserId") String cuserId,
                                                        @t(a = "location") String location,
                                                        @i(a = "Cache-Control") String cacheControl);

    @o(a = "/api/notification/getNotificationCount")
    ak<ApiResponse<NotificationCount>> getNotificationCount();

    /**
     * 查询支付结果
     *
     * @param tradeNo 交易号
     */
    @e_2
    @o(a = "/chargebook/pay/query_payResult.go")
    ak<ApiResponse<PayResultData>> queryPayResult(@c_2(a = "tradeNo") String tradeNo);

    /**
     * 返回原始json数据
     */
    @e_2
    @o(a = "/chargebook/config/queryAdverts.go")
    ak<af> queryAdvertsSimple(@c_2(a = "position") String location,
                              @c_2(a = "advertsAuth") String mz_user_in);

    /**
     * 地点查询 (高德API)
     *
     * @param keywords 关键字
     * @param key      key
     * @param city     城市
     */
    @f_2(a = "http://restapi.amap.com/v3/place/text?output=json&extensions=base")
    ak<PlaceSearchResult> searchPlacesByText(@t(a = "keywords") String keywords, @t(a = "key") String key, @t(a = "city") String city);

    @o(a = "/api/useracct/share_tree")
    ak<ApiResponse<ShareTreeData>> shareTree();

    /**
     * 获取主题
     *
     * @param themeIds 主题ID
     */
    @e_2
    @o(a = "/api/config/get_themes")
    ak<ApiResponse<ThemeData>> getThemesByIds(@c_2(a = "themeIds") String themeIds);

    /**
     * 解绑三方登录
     */
    @e_2
    @o(a = "/api/user/unbind_oauthAccount.go")
    ak<ApiResponse> unbindOauthAccount(@c_2(a = "cuserId") String cuserId,
                                       @c_2(a = "oauthType") String oauthType);

    /**
     * 获取打开app所能获取到的能量
     */
    @o(a = "/api/treeEnergy/getAllStartUp.go")
    ak<ApiResponse<StartUpEnergy>> getStartUpEnergy();

    /**
     * 获取礼物
     */
    @e_2
    @o(a = "/chargebook/config/get_gifts.go")
    ak<ApiResponse<GiftData>> getGifts(@c_2(a = "wishName") String wishName);

    /**
     * 上传身份信息
     */
    @e_2
    @o(a = "/api/lottery/uploadID")
    ak<ApiResponse> uploadIdentity(@c_2(a = "IDName") String IDName,
                                   @c_2(a = "IDNum") String IDNum);

    /**
     * 获取能量列表
     */
    @o(a = "/api/treeEnergy/getTreeEnergies.go")
    ak<ApiResponse<TreeEnergies>> getTreeEnergies();

    /**
     * 查询三方绑定状态
     */
    @e_2
    @o(a = "/api/user/query_isBind.go")
    ak<ApiResponse<BindState>> queryBindState(@c_2(a = "cuserId") String cuserId);

    /**
     * 资讯上评论或回复评论
     *
     * @param content   内容
     */
    @e_2
    @o(a = "/api/topic/reply")
    ak<ApiResponse<TopicReply>> replyTopic(@c_2(a = "id") String commentId, @c_2(a = "content") String content);

    /**
     * 查询更新说明列表
     */
    @o(a = "/api/config/query_updateIntroductionList")
    ak<ApiResponse<UpdateIntroductionList>> queryUpdateIntroductionList();
    /**
     * 通过手机号查询用户
     */
    @e_2
    @o(a = "/api/user/query_userInfoByMobileNo.go")
    ak<ApiResponse<SimpleUserData>> queryUserByMobile(@c_2(a = "cmobileNo") String cmobileNo);

    /**
     * 记账打卡
     */
    @e_2
    @o(a = "/api/activity/winBonus/punchIn")
    ak<ApiResponse> punchIn(@c_2(a = "cuserId") String cuserId, @c_2(a = "period") String period);

    /**
     * 获取获奖记录
     */
    @o(a = "/api/topic/awardHistories")
    ak<ApiResponse<AwardHistories>> getAwardHistories();

    /**
     * 查询账单分析结果
     */
    @e_2
    @o(a = "/api/activity/query_billAnalysisResult")
    ak<ApiResponse<BillAnalysisResult>> queryBillAnalysisResult(@c_2(a = "activityId") String activityId);

    /**
     * 查询未支付订单
     */
    @e_2
    @o(a = "/api/pay/unpay")
    ak<ApiResponse<UnpaidOrder>> queryUnpaidOrder(@c_2(a = "payType") String payChannel, @c_2(a = "comboId") String comboId);

    /**
     * vip特权配置
     */
    @o(a = "api/vip/config/getPrivilegeConfig")
    ak<ApiResponse<VipPrivilegeConfig>> getPrivilegeConfig();

    /**
     * 撤销账单分析
     */
    @e_2
    @o(a = "/api/activity/undoBillAnalysis")
    ak<ApiResponse> undoBillAnalysis(@c_2(a = "activityId") String activityId);

    /**
     * 华为支付
     */
    @e_2
    @o(a = "/api/pay/huaweiPay")
    ak<ApiResponse<PayOrderData>> huaweiPay(@c_2(a = "payType") String channel, @c_2(a = "comboId") String comboId);

    /**
     * vip开通价格配置
     */
    @o(a = "/api/vip/config/getPriceConfig")
    ak<ApiResponse<VipPriceConfig>> getPriceConfig();

    /**
     * 获取话题统计数
     */
    @e_2
    @o(a = "/api/topic/getCounts")
    ak<ApiResponse<TopicCounts>> getTopicCounts(@c_2(a = "topicId") String topicId);

    /**
     * vip购买记录
     */
    @o(a = "/api/vip/queryBuyRecordList")
    ak<ApiResponse<VipBuyRecords>> getBuyRecords();

    /**
     * 查询用户参加活动的状态
     *
     * @param projectId 活动项目ID
     */
    @e_2
    @o(a = "/api/activity/query_activityParticipateState")
    ak<ApiResponse<ActivityParticipateState>> queryActivityParticipateState(@c_2(a = "projectId") String projectId);

    /**
     * 查询备份日期区间
     */
    @o(a = "/api/account/queryBackupDateInterval")
    ak<ApiResponse<BackupDateInterval>> getBackupDateInterval();

    /**
     * 获取单个资讯基本信息
     */
    @e_2
    @o(a = "/api/topic/getTopicInfo")
    ak<ApiResponse<TopicInfo>> getTopicInfo(@c_2(a = "topicId") String topicId);

    /**
     * 查询vip权益
     */
    @o(a = "/api/vip/queryVipBenefit")
    ak<ApiResponse<VipBenefitData>> getVipBenefits();

    /**
     * 修改点赞状态
     */
    @e_2
    @o(a = "/api/topic/changePraiseStatus")
    ak<ApiResponse<FollowResult>> changePraiseStatus(@c_2(a = "commentIds") String followIds);

    /**
     * 查询用户勋章信息
     */
    @o(a = "/api/user/queryMedals")
    ak<ApiResponse<MedalData>> getMedals();

    /**
     * 批量修改关注状态
     */
    @e_2
    @o(a = "/api/topic/changeFollowStatus")
    ak<ApiResponse> changeFollowStatus(@c_2(a = "topicIds") String followIds);

    /**
     * 检查用户勋章达成状态
     */
    @o(a = "/api/user/checkUpdateUserMedalGrade")
    ak<ApiResponse> checkUpdateUserMedalGrade();

    @e_2
    @o(a = "/api/topic/changeFollowStatus")
    ak<ApiResponse<FollowResult>> changeFollowStatusResult(@c_2(a = "topicIds") String followIds);

    /**
     * 精选内容
     */
    @o(a = "/api/config/yofish_choice")
    ak<ApiResponse<FeaturedChoice>> getFeaturedChoice();

    /**
     * 记账打卡
     */
    @e_2
    @o(a = "/api/activity/clock_account")
    ak<ApiResponse<ClockAccountResult>> clockAccount(@c_2(a = "activityId") String activityId);

    /**
     * 查询首页广告
     */
    @o(a = "/api/config/queryHomepageAdverts")
    ak<ApiResponse<HomepageAdverts>> getHomepageAdverts();

    /**
     * 分享
     */
    @e_2
    @o(a = "/api/topic/share")
    ak<ApiResponse> shareTopic(@c_2(a = "proId") String topicId);

    /**
     * 使用完整url获取数据
     */
    @f_2
    ak<af> getRawUrl(@x String url);

    @e_2
    @o(a = "/api/invitation/getMonthRank")
    ak<ApiResponse<MonthRankData>> getMonthRank(@c_2(a = "month") String month);

    /**
     * 填写邀请码
     */
    @e_2
    @o(a = "/api/invitation/inputInviteCode")
    ak<ApiResponse> inputInviteCode(@c_2(a = "inviteCode") String inviteCode);

    /**
     * 删除回复
     */
    @e_2
    @o(a = "/api/topic/deleteReply")
    ak<ApiResponse> deleteReply(@c_2(a = "replyId") String replyId);
}

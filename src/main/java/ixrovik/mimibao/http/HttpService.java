/*
 * Declares the Retrofit interface through which the app reaches its backend: each abstract method
 * binds one HTTP path, and Retrofit builds the implementation at runtime. Each call returns an
 * RxJava 1 Observable whose item is a BaseModel wrapping that endpoint's payload type, or a raw
 * Gson JsonObject. Methods with arguments send a form-url-encoded body, either as single named
 * @Field values or as a caller-built HashMap passed through @FieldMap. Methods without arguments
 * send a POST with no form fields. Several paths are reachable through more than one method, by
 * overloads or by distinct names, and the method the caller picks alone decides which request goes
 * out.
 */
package ixrovik.mimibao.http;

import com.google.gson.JsonObject;
import com.ixrovik.thetime.mvp.model.SmsBean;

import java.util.HashMap;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

import ixrovik.mimibao.mvp.model.AdvertisingList;
import ixrovik.mimibao.mvp.model.Bank;
import ixrovik.mimibao.mvp.model.BannerList;
import ixrovik.mimibao.mvp.model.BaseModel;
import ixrovik.mimibao.mvp.model.CollectList;
import ixrovik.mimibao.mvp.model.Comment;
import ixrovik.mimibao.mvp.model.CommentList;
import ixrovik.mimibao.mvp.model.CouponList;
import ixrovik.mimibao.mvp.model.Earnings;
import ixrovik.mimibao.mvp.model.EarningsList;
import ixrovik.mimibao.mvp.model.ForumList;
import ixrovik.mimibao.mvp.model.Gold;
import ixrovik.mimibao.mvp.model.GoldList;
import ixrovik.mimibao.mvp.model.Goods;
import ixrovik.mimibao.mvp.model.GoodsList;
import ixrovik.mimibao.mvp.model.HWMenuList;
import ixrovik.mimibao.mvp.model.ImageBean;
import ixrovik.mimibao.mvp.model.Level;
import ixrovik.mimibao.mvp.model.Menu;
import ixrovik.mimibao.mvp.model.MenuList;
import ixrovik.mimibao.mvp.model.Message;
import ixrovik.mimibao.mvp.model.MessageList;
import ixrovik.mimibao.mvp.model.OrderList;
import ixrovik.mimibao.mvp.model.PunchCard;
import ixrovik.mimibao.mvp.model.PunchCardList;
import ixrovik.mimibao.mvp.model.RedPacket;
import ixrovik.mimibao.mvp.model.RedPacketList;
import ixrovik.mimibao.mvp.model.TaskList;
import ixrovik.mimibao.mvp.model.User;
import ixrovik.mimibao.mvp.model.UserList;
import ixrovik.mimibao.mvp.model.Wallet;
import ixrovik.mimibao.mvp.model.WalletList;

/**
 * Relative paths here are resolved by Retrofit against the base URL given to the Retrofit builder;
 * a path starting with a slash would instead resolve against the host root, dropping any path
 * segments of that base URL.
 */
public interface HttpService {
    @FormUrlEncoded
    @POST("wxPay/appReWinxinPay")
    Observable<BaseModel<JsonObject>> weiXinPay(@FieldMap HashMap<String, String> param);

    /**
     * Same form-map signature and JsonObject payload as weiXinPay; only the path differs, so the
     * method the caller picks alone decides which server route handles the payment.
     */
    @FormUrlEncoded
    @POST("pay/wechatAppPay")
    Observable<BaseModel<JsonObject>> wxPay(@FieldMap HashMap<String, String> param);

    /**
     * The JsonObject payment replies are untyped: callers read fields by name, so a field the
     * server renames shows up as a null JsonElement at read time rather than as a deserialization
     * error.
     */
    @FormUrlEncoded
    @POST("pay/toPay")
    Observable<BaseModel<JsonObject>> pay(@FieldMap HashMap<String, String> param);

    /**
     * Unlike the JsonObject payment calls above, aliPay and walletPay have their reply
     * deserialized into User.
     */
    @FormUrlEncoded
    @POST("pay/alipay")
    Observable<BaseModel<User>> aliPay(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("pay/walletPay")
    Observable<BaseModel<User>> walletPay(@FieldMap HashMap<String, String> param);

    //验证码
    @FormUrlEncoded
    @POST("home/getCheckcode")
    Observable<BaseModel<SmsBean>> getVerificationCode(@FieldMap HashMap<String, String> param);

    //登录
    @FormUrlEncoded
    @POST("home/login")
    Observable<BaseModel<User>> login(@FieldMap HashMap<String, String> param);

    @POST("home/time")
    Observable<BaseModel<JsonObject>> homeTime();

    //首页是否显示广告
    @POST("advertising/showNum")
    Observable<BaseModel<Wallet>> homeShowGoldNum();

    //首页交易提醒
    @POST("order/packetList")
    Observable<BaseModel<RedPacketList>> homeGoodsGold();

    //多麦提醒
    @POST("pdd/packetList")
    Observable<BaseModel<RedPacketList>> homePddGold();

    //团队佣金提醒
    @POST("cashback/packetList")
    Observable<BaseModel<RedPacketList>> homeTeamGold();

    //我的
    @FormUrlEncoded
    @POST("user/uInfo")
    Observable<BaseModel<User>> mineDetail(@Field("userId") String userId);

    //轮播图
    @FormUrlEncoded
    @POST("home/banner")
    Observable<BaseModel<BannerList>> banner(@Field("type") String type);

    //我的红包
    @FormUrlEncoded
    @POST("packet/list")
    Observable<BaseModel<RedPacketList>> findPacketList(@FieldMap HashMap<String, String> param);

    //红包广场
    @FormUrlEncoded
    @POST("packet/listMaps")
    Observable<BaseModel<RedPacketList>> getRedPacketList(@FieldMap HashMap<String, String> param);

    //收藏
    @FormUrlEncoded
    @POST("packet/collectList")
    Observable<BaseModel<CollectList>> packetCollect(@FieldMap HashMap<String, String> param);

    //我的小金额
    @FormUrlEncoded
    @POST("packet/info")
    Observable<BaseModel<RedPacket>> redPacketDetail(@FieldMap HashMap<String, String> param);

    /**
     * The share-detail and share-record calls take the same kind of caller-built form map as
     * redPacketDetail, but the record reply is typed as UserList, not RedPacketList.
     */
    @FormUrlEncoded
    @POST("packetShare/info")
    Observable<BaseModel<RedPacket>> redPacketShareDetail(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("packetShare/record")
    Observable<BaseModel<UserList>> redPacketShareRecord(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("envelope/envelopeView")
    Observable<BaseModel<RedPacket>> redPacketBrowes(@Field("envelopeId") String envelopeId);

    /**
     * Posts to packet/complaint; complaint() further down posts to collect/complaint with the same
     * map signature and RedPacket reply, so the two are easy to confuse.
     */
    @FormUrlEncoded
    @POST("packet/complaint")
    Observable<BaseModel<RedPacket>> reportRedPacket(@FieldMap HashMap<String, String> param);

    //我来抢的小金额
    @FormUrlEncoded
    @POST("packet/add")
    Observable<BaseModel<RedPacket>> addRedPacket(@FieldMap HashMap<String, String> param);

    //修改转发数
    @FormUrlEncoded
    @POST("packet/updateForwardingNum")
    Observable<BaseModel<String>> updateShareNum(@FieldMap HashMap<String, String> param);

    //广场抢押金
    @FormUrlEncoded
    @POST("packet/collect")
    Observable<BaseModel<RedPacket>> clickRedPacket(@FieldMap HashMap<String, String> param);

    //升级会员
    @FormUrlEncoded
    @POST("vip/createOrder")
    Observable<BaseModel<OrderList.Order>> buyVip(@FieldMap HashMap<String, String> param);

    //购买话费券
    @FormUrlEncoded
    @POST("phone/createOrder")
    Observable<BaseModel<OrderList.Order>> buyPhoneCharge(@FieldMap HashMap<String, String> param);

    //购买层级类型
    @FormUrlEncoded
    @POST("vip/type")
    Observable<BaseModel<UserList>> vipPrice(@Field("userId") String userId);

    /**
     * Sends exactly what mineDetail sends: the same user/uInfo path, the same single userId field
     * and the same User payload type.
     */
    @FormUrlEncoded
    @POST("user/uInfo")
    Observable<BaseModel<User>> vipUserInfo(@Field("userId") String userId);

    //会员购买记录
    @POST("vip/vipRecord")
    Observable<BaseModel<UserList>> buyVipRecordList();

    //搜索
    @FormUrlEncoded
    @POST("user/search")
    Observable<BaseModel<User>> searchUser(@Field("userMobile") String mobile);

    //收到的小金额
    @FormUrlEncoded
    @POST("packet/receiveRecord")
    Observable<BaseModel<RedPacketList>> recordRedPacketList(@FieldMap HashMap<String, String> param);

    /**
     * The info calls take only userId and yield one RedPacket, while their list counterparts above
     * and below take a caller-built form map and yield a RedPacketList.
     */
    @FormUrlEncoded
    @POST("packet/receiveInfo")
    Observable<BaseModel<RedPacket>> recordRedPacket(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("packet/sendRecord")
    Observable<BaseModel<RedPacketList>> sendRedPacketList(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("packet/sendInfo")
    Observable<BaseModel<RedPacket>> sendRedPacket(@Field("userId") String userId);

    //微信登录
    @FormUrlEncoded
    @POST("home/login")
    Observable<BaseModel<User>> loginForWX(@FieldMap HashMap<String, String> param);

    /**
     * loginForWx differs from loginForWX only in letter case, yet Java treats them as separate
     * methods. loginForWX posts to home/login, exactly like login, while this one posts to
     * home/login/wechat, so a case slip changes the endpoint without a compile error.
     */
    @FormUrlEncoded
    @POST("home/login/wechat")
    Observable<BaseModel<User>> loginForWx(@FieldMap HashMap<String, String> param);

    //手机号登录
    @FormUrlEncoded
    @POST("home/login/mobile")
    Observable<BaseModel<User>> loginPhone(@FieldMap HashMap<String, String> param);

    //测试
    @GET("https://68c.duomai.com/eleme.php?site_id=YOUR_SITE_ID&&euid=123")
    Observable<JsonObject> test();

    //话费券
    @FormUrlEncoded
    @POST("phone/coupon/info")
    Observable<BaseModel<User>> phoneCoupon(@Field("userId") String userId);

    /**
     * Two overloads post to phone/coupon/list, one with a lone userId field and one with a
     * caller-built map; Retrofit parses each java.lang.reflect.Method separately, so overloading
     * on the same path is allowed.
     */
    @FormUrlEncoded
    @POST("phone/coupon/list")
    Observable<BaseModel<CouponList>> phoneCouponList(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("phone/coupon/list")
    Observable<BaseModel<CouponList>> phoneCouponList(@FieldMap HashMap<String, String> param);

    //我的朋友
    @FormUrlEncoded
    @POST("fans/followList")
    Observable<BaseModel<UserList>> attentionList(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("fans/fansList")
    Observable<BaseModel<UserList>> fansList(@FieldMap HashMap<String, String> param);

    /**
     * The form key here is friendUserId, the same key attentionUser sends, not userId as in
     * mineDetail.
     */
    @FormUrlEncoded
    @POST("user/userInfo")
    Observable<BaseModel<User>> userInfo(@Field("friendUserId") String friendUserId);

    /**
     * Sends one cashingId and leaves the reply untyped as JsonObject, so the caller picks fields
     * from it by name.
     */
    @FormUrlEncoded
    @POST("cashing/queueNum")
    Observable<BaseModel<JsonObject>> waitTime(@Field("cashingId") String cashingId);

    @POST("qiniu/upToken")
    Observable<BaseModel<ImageBean>> getUpToken();

    //论坛
    @FormUrlEncoded
    @POST("user/contactMe")
    Observable<BaseModel<User>> contactMe(@Field("contactMe") String contactMe);

    /**
     * sendForum and forumCommentList both yield a single ForumList.Forum, not a list; among the
     * forum calls only myCommentList yields CommentList.
     */
    @FormUrlEncoded
    @POST("forum/doForum")
    Observable<BaseModel<ForumList.Forum>> sendForum(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("forum/forumList")
    Observable<BaseModel<ForumList>> forumList(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("forum/forumComm")
    Observable<BaseModel<Comment>> commentForum(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("forum/forumCommInfo")
    Observable<BaseModel<ForumList.Forum>> forumCommentList(@FieldMap HashMap<String, String> param);

    /**
     * Deletion is keyed by one messageId field and goes to the forumMessage path, not the forum
     * path used for posting comments.
     */
    @FormUrlEncoded
    @POST("forumMessage/delForumMessage")
    Observable<BaseModel<Comment>> delComment(@Field("messageId") String messageId);

    @FormUrlEncoded
    @POST("forumMessage/forumMessageList")
    Observable<BaseModel<CommentList>> myCommentList(@FieldMap HashMap<String, String> param);

    //系统消息
    @FormUrlEncoded
    @POST("sysMessage/sysMessageList")
    Observable<BaseModel<MessageList>> systemMessage(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("sysFeedback/doFeedback")
    Observable<BaseModel<User>> systemFeedback(@FieldMap HashMap<String, String> param);

    //删除系统消息
    @FormUrlEncoded
    @POST("sysMessage/del")
    Observable<BaseModel<Message>> delMessage(@FieldMap HashMap<String, String> param);

    //团队
    @FormUrlEncoded
    @POST("agent/list")
    Observable<BaseModel<UserList>> userNextList(@FieldMap HashMap<String, String> param);

    /**
     * The agent and agent/team groups follow the same pattern: list calls take a caller-built form
     * map and yield UserList, while statistics calls take only userId and yield Level.
     */
    @FormUrlEncoded
    @POST("agent/statistics")
    Observable<BaseModel<Level>> userNextTotal(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("agent/team/list")
    Observable<BaseModel<UserList>> groupNextList(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("agent/team/statistics")
    Observable<BaseModel<Level>> groupNextTotal(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("agent/walletInfo")
    Observable<BaseModel<User>> myFriendsEarnings(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("agent/packetMonthRecord")
    Observable<BaseModel<EarningsList>> monthEarningsDetail(@FieldMap HashMap<String, String> param);

    /**
     * No form fields are sent; the reply is parsed into EarningsList, the same type
     * monthEarningsDetail uses.
     */
    @POST("agent/packetAgendRecord")
    Observable<BaseModel<EarningsList>> myFriendTotalEarnings();

    @FormUrlEncoded
    @POST("agent/packetRecord")
    Observable<BaseModel<RedPacketList>> agentPacket(@FieldMap HashMap<String, String> param);

    @POST("agent/packetInfo")
    Observable<BaseModel<RedPacket>> agentPacketMessage();

    /**
     * The Estimate variants mirror agentPacket and agentPacketMessage with the same signatures and
     * reply types, differing only in path.
     */
    @FormUrlEncoded
    @POST("agent/packetRecordEstimate")
    Observable<BaseModel<RedPacketList>> agentFriendPacket(@FieldMap HashMap<String, String> param);

    @POST("agent/packetInfoEstimate")
    Observable<BaseModel<RedPacket>> agentPacketFriendMessage();

    //绑定推荐人
    @FormUrlEncoded
    @POST("user/bindAgent")
    Observable<BaseModel<User>> bindUser(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("user/certification")
    Observable<BaseModel<User>> authentication(@FieldMap HashMap<String, String> param);

    //绑定支付宝
    @FormUrlEncoded
    @POST("user/bindAli")
    Observable<BaseModel<User>> bindALi(@FieldMap HashMap<String, String> param);

    @POST("user/bindWechat")
    Observable<BaseModel<User>> bindWx();

    @FormUrlEncoded
    @POST("user/bindWechat")
    Observable<BaseModel<User>> bindWx(@Field("code") String code);

    //关注
    @FormUrlEncoded
    @POST("fans/doFollow")
    Observable<BaseModel<User>> attentionUser(@Field("friendUserId") String friendUserId);

    //广告
    @FormUrlEncoded
    @POST("advertising/addRecord")
    Observable<BaseModel<Wallet>> addMiGold(@FieldMap HashMap<String, String> param);

    /**
     * Posts to advertising/showNumVT, a different path from advertising/showNum used by
     * homeShowGoldNum, and yields AdvertisingList instead of Wallet.
     */
    @POST("advertising/showNumVT")
    Observable<BaseModel<AdvertisingList>> totalAd();

    //币币兑换
    @POST("wallet/gold/taskRecord")
    Observable<BaseModel<TaskList>> miGoldTaskRecord();

    @POST("wallet/gold/info")
    Observable<BaseModel<Wallet>> goldDetail();

    /**
     * Only clickMiGold and miGoldList in this wallet/gold group send form data; the task record,
     * info, convert and convertInfo calls post no fields.
     */
    @FormUrlEncoded
    @POST("wallet/gold/collect")
    Observable<BaseModel<Wallet>> clickMiGold(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("wallet/gold/convertRecord")
    Observable<BaseModel<GoldList>> miGoldList(@FieldMap HashMap<String, String> param);

    @POST("wallet/gold/convert")
    Observable<BaseModel<Gold>> convertMiGold();

    @POST("wallet/gold/convertInfo")
    Observable<BaseModel<Gold>> convertInfo();

    //小菜单
    @POST("menu/list")
    Observable<BaseModel<MenuList>> menuList();

    /**
     * Overload of menuList that adds a locationId field; the no-argument version posts to the same
     * path with an empty body.
     */
    @FormUrlEncoded
    @POST("menu/list")
    Observable<BaseModel<MenuList>> menuList(@Field("locationId") String locationId);

    @FormUrlEncoded
    @POST("menu/url")
    Observable<BaseModel<Menu>> menuDetail(@FieldMap HashMap<String, String> param);

    //打卡
    @POST("clock/status")
    Observable<BaseModel<PunchCard>> punchCardType();

    /**
     * Among the clock calls only punchCardStatus, createPunchCard, punchCardSuccess and
     * myPunchCardRecordList send a form map; the rest post no fields.
     */
    @FormUrlEncoded
    @POST("clock/progress")
    Observable<BaseModel<PunchCard>> punchCardStatus(@FieldMap HashMap<String, String> param);

    @POST("clock/currentInfo")
    Observable<BaseModel<PunchCard>> punchCardDetail();

    @POST("clock/lastInfo")
    Observable<BaseModel<PunchCard>> lastPunchCardResult();

    @FormUrlEncoded
    @POST("clock/add")
    Observable<BaseModel<PunchCard>> createPunchCard(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("clock/statement")
    Observable<BaseModel<PunchCard>> punchCardSuccess(@FieldMap HashMap<String, String> param);

    @POST("clock/yourInfo")
    Observable<BaseModel<PunchCard>> myPunchCardRecord();

    @FormUrlEncoded
    @POST("clock/record")
    Observable<BaseModel<PunchCardList>> myPunchCardRecordList(@FieldMap HashMap<String, String> param);

    /**
     * The rule reply is typed as PunchCardList, the same type as the record list.
     */
    @POST("clock/rule")
    Observable<BaseModel<PunchCardList>> punchCardRule();

    //任务
    @FormUrlEncoded
    @POST("collect/complaint")
    Observable<BaseModel<RedPacket>> complaint(@FieldMap HashMap<String, String> param);

    /**
     * taskDetail yields Wallet, while submitBankTask, bankDetail and bankOtherDetail yield Bank
     * and the two list calls yield TaskList.
     */
    @FormUrlEncoded
    @POST("task/info")
    Observable<BaseModel<Wallet>> taskDetail(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("task/commit")
    Observable<BaseModel<Bank>> submitBankTask(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("task/details")
    Observable<BaseModel<Bank>> bankDetail(@FieldMap HashMap<String, String> param);

    @POST("task/list")
    Observable<BaseModel<TaskList>> bankList();

    @FormUrlEncoded
    @POST("task/record/list")
    Observable<BaseModel<TaskList>> bankPartList(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("task/record/details")
    Observable<BaseModel<Bank>> bankOtherDetail(@FieldMap HashMap<String, String> param);

    //我的钱包
    @FormUrlEncoded
    @POST("wallet/myWallet")
    Observable<BaseModel<Wallet>> myWallet(@Field("userId") String userId);

    /**
     * The path keeps its capital W; Retrofit sends the segment exactly as written.
     */
    @FormUrlEncoded
    @POST("wallet/WalletCashing")
    Observable<BaseModel<Wallet>> myWalletRecharge(@FieldMap HashMap<String, String> param);

    /**
     * walletRechargeList takes only userId, whereas walletRecord and walletRecord2 take a form
     * map.
     */
    @FormUrlEncoded
    @POST("wallet/cashingList")
    Observable<BaseModel<WalletList>> walletRechargeList(@Field("userId") String userId);

    @POST("wallet/info")
    Observable<BaseModel<Wallet>> walletDetail();

    @FormUrlEncoded
    @POST("wallet/record")
    Observable<BaseModel<WalletList>> walletRecord(@FieldMap HashMap<String, String> param);

    /**
     * walletRecord2 has the same signature and WalletList reply as walletRecord; only the v2 path
     * segment separates them.
     */
    @FormUrlEncoded
    @POST("wallet/v2/record")
    Observable<BaseModel<WalletList>> walletRecord2(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("cashing/info")
    Observable<BaseModel<Wallet>> cashingDetail(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("cashing/cashing")
    Observable<BaseModel<Wallet>> walletCashing(@FieldMap HashMap<String, String> param);

    /**
     * The three collect calls each send one recordId and differ only by path prefix (order, pdd
     * and cashback), the same prefixes as the three packetList reminder calls near the top.
     */
    @FormUrlEncoded
    @POST("order/collect")
    Observable<BaseModel<JsonObject>> cashGoodsGold(@Field("recordId") String recordId);

    @FormUrlEncoded
    @POST("pdd/collect")
    Observable<BaseModel<JsonObject>> cashpddGold(@Field("recordId") String recordId);

    @FormUrlEncoded
    @POST("cashback/collect")
    Observable<BaseModel<JsonObject>> cashCollect(@Field("recordId") String recordId);

    @FormUrlEncoded
    @POST("user/editUInfo")
    Observable<BaseModel<User>> editUserInfo(@FieldMap HashMap<String, String> param);

    //获取版本号
    @POST("sysMessage/getVersion")
    Observable<BaseModel<JsonObject>> checkAppVersion();

    /**
     * howToUsed yields MenuList, the same payload type as menuList.
     */
    @POST("home/howToUsed")
    Observable<BaseModel<MenuList>> howToUsed();

    //获取版本信息
    @POST("sysMessage/checkVersion")
    Observable<BaseModel<JsonObject>> checkVersion();

    /**
     * homeNotice sends no fields and yields one Message; homeNoticeList takes a form map and
     * yields MessageList.
     */
    @POST("sysMessage/notice")
    Observable<BaseModel<Message>> homeNotice();

    @FormUrlEncoded
    @POST("sysMessage/noticeList")
    Observable<BaseModel<MessageList>> homeNoticeList(@FieldMap HashMap<String, String> param);

    /**
     * Posts no fields to user/addNewUser and keeps the reply as a raw JsonObject.
     */
    @POST("user/addNewUser")
    Observable<BaseModel<JsonObject>> wxMiniApp();

    /**
     * From here through pddMenuList every call takes a caller-built form map except
     * pddGoodsEarning, which posts no fields and yields Earnings.
     */
    @FormUrlEncoded
    @POST("pdd/goods/list")
    Observable<BaseModel<GoodsList>> pddGoodsList(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("pdd/goods/details")
    Observable<BaseModel<Goods>> pddGoodsDetail(@FieldMap HashMap<String, String> param);

    @POST("pdd/statement/info")
    Observable<BaseModel<Earnings>> pddGoodsEarning();

    @FormUrlEncoded
    @POST("pdd/goods/share")
    Observable<BaseModel<Goods>> pddGoodsShareUrl(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("pdd/order/list")
    Observable<BaseModel<OrderList>> pddGoodsOrderList(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("pdd/order/details")
    Observable<BaseModel<OrderList.Order>> pddGoodsOrderDetail(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("pdd/menu")
    Observable<BaseModel<MenuList>> pddMenuList(@FieldMap HashMap<String, String> param);

    /**
     * hwItemMenu sends one commodityId and gets a raw JsonObject back, while hwMenu posts no
     * fields and yields HWMenuList.
     */
    @FormUrlEncoded
    @POST("hw/url")
    Observable<BaseModel<JsonObject>> hwItemMenu(@Field("commodityId") String commodityId);

    @POST("hw/menu")
    Observable<BaseModel<HWMenuList>> hwMenu();
}

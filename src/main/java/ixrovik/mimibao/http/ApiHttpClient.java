/*
 * Central table of server endpoint paths, plus the upload setup for image storage. Most constants
 * are bare relative paths with no leading slash and no host. Four are already joined to HOST_URL,
 * and several are fixed absolute addresses that ignore mimibao.host.url. The only behavior is
 * uploadConfiguration, which reads the same system property as HOST_URL to choose between the
 * library's default zone and the configured server.
 */
package ixrovik.mimibao.http;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.net.URI;

public class ApiHttpClient {
    /**
     * Image uploads go to the Qiniu cloud, or, when mimibao.host.url points the app at another server, to that
     * server's /qiniu path.
     */
    public static Configuration uploadConfiguration() {
        // Tests the property itself rather than comparing HOST_URL with its default, so setting
        // the property to exactly the default address still switches uploads to the fixed zone.
        if (System.getProperty("mimibao.host.url") == null) {
            return new Configuration.Builder().build();
        }
        // getAuthority keeps host and port but drops the scheme and the path: for host h on port
        // 8080 with path /xl-interface/ it gives h:8080, and the zone address becomes
        // h:8080/qiniu. HOST_URL is already set here, because static fields are initialized before
        // any static method of the class runs.
        String host = URI.create(HOST_URL).getAuthority() + "/qiniu";
        // The scheme dropped above is not reused: useHttps(false) selects plain HTTP for this
        // single fixed address, whatever scheme the property named.
        return new Configuration.Builder().zone(new FixedZone(new String[]{host})).useHttps(false).build();
    }

    /**
     * The trailing "/" is required because the concatenations below append paths with no leading
     * slash. For example, HOST_URL + "home/web/share?" gives ".../xl-interface/home/web/share?".
     * The JVM system property mimibao.host.url points the app at another server (a local stand-in).
     */
    public static final String HOST_URL = System.getProperty("mimibao.host.url", "https://server.example/xl-interface/");
    /**
     * Absolute address with its query already filled in, so it does not follow mimibao.host.url.
     * isCityNo and isEndType are sent empty, and since the string ends with isEndType=, anything
     * appended becomes that parameter's value.
     */
    public static final String DRAW_MONEY_URL = "http://system.partner-site.example/bxgj/indexTwo.html?enterpriseNo=10956292&activityId=3349&isCityNo=&isEndType=";
    /**
     * These page addresses are absolute plain-HTTP strings, not built from HOST_URL, so pointing
     * the app at another server leaves them unchanged.
     */
    public static final String USER_AGREEMENT_URL = "http://www.app-site.example/UserAgreement/agreement.html";
    public static final String VIP_RULE_URL = "http://www.app-site.example/UserAgreement/vip.html";
    public static final String SERVICE_URL = "http://www.app-site.example/UserAgreement/service.html";
    public static final String QUESTION_URL = "http://www.app-site.example/FAQ/index.html";

    /**
     * Unlike the four share constants below, this one is a bare relative path with no host.
     */
    public static final String PUBLIC_KEY_URL = "home/publicKey";
    /**
     * HOST_URL comes from System.getProperty, so it is not a compile-time constant, and these four
     * values are computed once when the class is initialized; changing the property later does not
     * alter them. The plain literal paths, in contrast, are compile-time constants and get copied
     * into the classes that use them.
     */
    public static final String SHARE_URL = HOST_URL + "home/web/share?";
    /**
     * Ends with agentId= so an id goes straight after it; an id of 42 gives a path ending in
     * getAgent?agentId=42. SHARE_URL and WX_SHARE_URL end with ? for a whole query string instead.
     */
    public static final String SHARE_USER_URL = HOST_URL + "home/web/getAgent?agentId=";
    public static final String SHARE_TO_USER_URL = HOST_URL + "home/web/shareLogin?agentId=";
    public static final String WX_SHARE_URL = HOST_URL + "home/login/wechatpnwithinfo?";

    //首页
    public static final String BANNER_URL = "home/banner";//首页-广告接口
    /**
     * Despite the BANK prefix, these paths sit under task/. The two list paths differ only by the
     * record/ segment, and so do the two detail paths.
     */
    public static final String BANK_ALL_LIST_URL = "task/list";//首页-任务列表-全部记录接口
    public static final String BANK_PART_LIST_URL = "task/record/list";//首页-任务列表-部分记录接口
    public static final String BANK_DETAIL_URL = "task/details";  //首页-任务详情接口
    public static final String BANK_OTHER_DETAIL_URL = "task/record/details"; //首页-任务详情接口
    public static final String SUBMIT_BANK_TASK_URL = "task/commit";  //首页-任务提交审核接口
    public static final String TASK_DETAIL_URL = "task/info";  //首页-任务说明接口


    //朋友圈
    public static final String FORUM_LIST_URL = "forum/forumList";  //获取朋友圈说说列表
    /**
     * forum/ paths use camelCase segments such as doForum and forumCommInfo; URL paths are
     * case-sensitive, so the casing must match the server exactly.
     */
    public static final String SEND_FORUM_URL = "forum/doForum";  //发布说说接口
    public static final String COMMENT_FORUM_URL = "forum/forumComm";  //发布评论接口
    public static final String FORUM_COMMENT_LIST_URL = "forum/forumCommInfo";  //朋友圈评论列表接口


    //我的
    public static final String ALI_PAY_URL = "pay/alipay";//支付宝支付
    /**
     * packet/listMaps and packet/list carry the same inline note but are separate strings, so
     * editing one leaves the other unchanged.
     */
    public static final String PACKET_LIST_URL = "packet/listMaps";//搜寻页面红包列表
    public static final String FIND_PACKET_LIST = "packet/list";//搜寻页面红包列表
    public static final String ADD_RED_PAGE = "packet/add";//添加红包
    public static final String WX_MINI_APP_URL = "user/addNewUser";//自动登陆
    public static final String RECORD_RED_PACKET_URL = "packet/receiveRecord";  //领取记录
    public static final String SEND_RED_PACKET_URL = "packet/sendRecord";  //发送记录
    public static final String RECORD_RED_PACKET_DETAIL = "packet/receiveInfo";  //领取记录  详情页面
    public static final String SEND_RED_PACKET_DETAIL = "packet/sendInfo";  //发送记录  详情页面
    public static final String PACKET_COLLECT_LIST_URL = "packet/collectList";  //红包收藏列表
    public static final String RED_PACKET_DETAIL_URL = "packet/info";  //红包详情
    public static final String CLICK_RED_PACKET_URL = "packet/collect";  //点击红包访问统计
    public static final String RED_PACKET_BROWSE_URL = "envelope/envelopeView";  //红包浏览时长
    public static final String RED_PACKET_SHARE_RECORD_URL = "packetShare/record";  //红包分享列表
    public static final String RED_PACKET_SHARE_DETAIL_URL = "packetShare/info";  //分享好友
    public static final String UPDATE_SHARE_NUM_URL = "packet/updateForwardingNum";  //更新转发量
    public static final String WALLET_PAY_URL = "pay/walletPay";//红包钱包支付
    public static final String APP_RED_WX_PAY_URL = "wxPay/appReWinxinPay";//APP微信支付
    public static final String LOGIN_WX_URL = "home/login/wechat";//微信登陆
    public static final String LOGIN_PHONE_URL = "home/login/mobile";//手机登陆
    /**
     * LOGIN_URL and HOME_LOGIN_URL hold the same string, home/login; editing one constant leaves
     * the other on the old path.
     */
    public static final String LOGIN_URL = "home/login";//登陆
    public static final String GETUPTOKEN = "qiniu/upToken";//获得七牛cdn 刷新的key
    public static final String ATTENTION_USER_URL = "fans/doFollow";//关注用户
    /**
     * Absolute image host ending in a slash, so an image key can be appended with no separator; it
     * is not derived from HOST_URL or from uploadConfiguration.
     */
    public static final String QINIU_IMG_URL = "http://image.cdn-host.example/";
    public static final String FANS_URL = "fans/fansList";  // 我的粉丝
    public static final String ATTENTION_URL = "fans/followList";// 我的关注
    public static final String MY_COMMENT_URL = "forumMessage/forumMessageList";// 我的评论列表
    public static final String DEL_COMMENT_URL = "forumMessage/delForumMessage";// 删除评论
    public static final String DEPOSIT_URL = "wallet/myWallet";//我的钱包
    public static final String HOW_TO_USED_URL = "home/howToUsed";//我的钱包  使用说明
    public static final String HW_MENU_URL = "hw/menu";//workmate首页列表
    public static final String HW_MENU_ITEM_URL = "hw/url";//workmate 具体页面
    public static final String PIN_DUO_DUO_MENU_URL = "pdd/menu";  //搜寻频道左侧菜单列表接口
    public static final String BIND_WX_URL = "user/bindWechat";//绑定微信
    public static final String BIND_ALI_URL = "user/bindAli";//绑定支付宝
    public static final String REPORT_URL = "packet/complaint";//举报内容
    /**
     * A complete image address rather than an endpoint path.
     */
    public static final String FIND_VIP_URL = "http://image.cdn-host.example/rp-s-m-5165-1557127757362-81566-2-logo.png";
    /**
     * Same string as MINE_USER_INFO_URL further down, so both names reach one endpoint.
     */
    public static final String VIP_USER_INFO_URL = "user/uInfo";//用户信息

    public static final String BUY_VIP_RECORD_URL = "vip/vipRecord";//会员充值记录
    public static final String VIP_PRICE_URL = "vip/type";//获取会员价格列表
    public static final String BUY_VIP_URL = "vip/createOrder";//购买会员
    public static final String TO_PAY_URL = "pay/toPay";//普通网关微信支付URL
    public static final String WX_PAY_URL = "pay/wechatAppPay";//微信APP支付

    /**
     * Version lookup has two distinct paths here, sysMessage/checkVersion and
     * sysMessage/getVersion, kept as separate strings.
     */
    public static final String CHECK_VERSION_URL = "sysMessage/checkVersion";//检查版本
    public static final String GET_VERIFICATION_CODE = "home/getCheckcode";//获取验证码
    public static final String HOME_LOGIN_URL = "home/login";//登录
    public static final String HOME_TIME_URL = "home/time";//服务器当前时间
    public static final String CHECK_APP_VERSION_URL = "sysMessage/getVersion";//获取APP版本信息

    public static final String CLICK_BANNER_URL = "wallet/gold/collect";//领取米金宝箱

    public static final String GET_MI_GOLD_URL = "advertising/addRecord";//领取米金宝箱和刮卡
    public static final String HOME_SHOW_GOLD_NUM_URL = "advertising/showNum";//首页-广告显示数量
    public static final String TOTAL_AD_URL = "advertising/showNumVT";//广告显示数量统计
    /**
     * The three packetList paths differ only in their first segment, order/, pdd/ and cashback/,
     * and the three collect paths below use the same three prefixes in the same order.
     */
    public static final String HOME_GOODS_GOLD_URL = "order/packetList";//首页-商品赚金接口
    public static final String HOME_PDD_GOLD_URL = "pdd/packetList";//首页-拼多多赚金接口
    public static final String HOME_TEAM_GOLD_URL = "cashback/packetList";//首页-团队赚金接口

    public static final String CASH_GOODS_GOLD_URL = "order/collect";//领取-商品赚金接口
    public static final String CASH_PDD_GOLD_URL = "pdd/collect";//领取-拼多多赚金接口
    public static final String CASH_COLLECT_URL = "cashback/collect";//领取-团队解绑赚金接口

    /**
     * Every path in this group starts with clock/, so moving that prefix means editing each of the
     * nine constants.
     */
    public static final String CREATE_PUNCH_CARD_URL = "clock/add"; //创建打卡
    public static final String PUNCH_CARD_TYPE_URL = "clock/status"; //打卡类型接口
    public static final String PUNCH_CARD_RULE_URL = "clock/rule";//  打卡规则接口
    public static final String PUNCH_CARD_DETAIL_URL = "clock/currentInfo";//  个人打卡详情
    public static final String PUNCH_CARD_LAST_RESULT_URL = "clock/lastInfo";//  上期打卡结果
    public static final String PUNCH_CARD_SUCCESS_URL = "clock/statement";//   打卡成功-红包卡 明细
    public static final String PUNCH_CARD_STATUS_URL = "clock/progress";//   打卡状态
    public static final String MY_PUNCH_CARD_RECORD_URL = "clock/yourInfo";// 本期我的战绩
    public static final String MY_PUNCH_CARD_RECORD_LIST_URL = "clock/record";// 我的打卡记录

    public static final String MI_GOLD_LIST_URL = "wallet/gold/convertRecord";//米金宝箱列表
    public static final String MI_GOLD_INFO_URL = "wallet/gold/convertInfo";//米金宝箱详情

    /**
     * The Estimate variants append Estimate to the same base names, packetRecord and packetInfo.
     */
    public static final String AGENT_PACKET_URL = "agent/packetRecord";//代理提现列表
    public static final String AGENT_PACKET_MESSAGE_URL = "agent/packetInfo";//代理提现详情
    public static final String AGENT_PACKET_FRIEND_URL = "agent/packetRecordEstimate";//估算代理提现列表
    public static final String AGENT_PACKET_FRIEND_MESSAGE_URL = "agent/packetInfoEstimate";//估算代理提现详情

    public static final String MENU_LIST_URL = "menu/list";//广告列表
    public static final String MENU_DETAIL_URL = "menu/url";//广告列表(点开之后的详情)


    public static final String MI_GOLD_TASK_RECORD_URL = "wallet/gold/taskRecord";  //米金任务记录接口
    public static final String CONVERT_MI_GOLD_URL = "wallet/gold/convert";  //米金兑换金额接口
    /**
     * WalletCashing keeps a capital W inside an otherwise lower-case prefix; paths are
     * case-sensitive, so it must be sent exactly as written.
     */
    public static final String MY_WALLET_RECHARGE_URL = "wallet/WalletCashing";  //钱包充值接口
    public static final String WALLET_RECHARGE_LIST_URL = "wallet/cashingList";  //钱包充值列表接口


    /**
     * This pair mirrors agent/statistics and agent/list further down; the extra team/ segment is
     * the only difference between the paths.
     */
    public static final String GROUP_NEXT_TOTAL_URL = "agent/team/statistics"; //团队赚金  下级统计
    public static final String GROUP_NEXT_LIST_URL = "agent/team/list";//团队赚金  下级列表


    public static final String MONTH_EARNINGS_DETAIL_URL = "agent/packetMonthRecord";//代理提现-团队月赚金明细
    public static final String MY_FRIEND_EARNINGS_INFO_URL = "agent/walletInfo";//代理提现-钱包
    public static final String MY_FRIEND_TOTAL_EARNINGS_URL = "agent/packetAgendRecord";//代理提现-总提现记录


    public static final String BING_USER_URL = "user/bindAgent"; //绑定上级
    public static final String USER_NEXT_TOTAL_URL = "agent/statistics";  //下级统计接口
    public static final String USER_NEXT_LIST_URL = "agent/list";  //下级列表接口


    public static final String SYSTEM_MESSAGE_URL = "sysMessage/sysMessageList";  //系统消息
    public static final String DEL_MESSAGE_URL = "sysMessage/del";  //删除系统消息

    public static final String SYSTEM_FEEDBACK_URL = "sysFeedback/doFeedback";  //意见反馈
    public static final String HOME_NOTICE_LIST_URL = "sysMessage/noticeList";  //首页公告列表
    public static final String HOME_NOTICE_URL = "sysMessage/notice";  //首页推送公告详情
    public static final String EDIT_USER_INFO_URL = "user/editUInfo";  //编辑用户信息
    public static final String SEARCH_USER_URL = "user/search";    //搜索用户接口
    public static final String USER_INFO_URL = "user/userInfo";    //获取当前用户信息
    public static final String MINE_USER_INFO_URL = "user/uInfo";    //我的界面获取用户信息
    public static final String AUTHENTICATION_URL = "user/certification";  //实名认证


    /**
     * Every path in this block begins with pdd/ except COMPLAINT_URL, which uses collect/.
     */
    public static final String PDD_GOODS_LIST_URL = "pdd/goods/list";  //检索商品
    public static final String PDD_GOODS_DETAIL_URL = "pdd/goods/details";  //拼多多商品详情
    public static final String PDD_GOODS_SHARE_URL = "pdd/goods/share";  //拼多多分享
    public static final String PDD_GOODS_ORDER_LIST_URL = "pdd/order/list";  //拼多多订单列表
    public static final String PDD_GOODS_ORDER_DETAIL_URL = "pdd/order/details";  //拼多多订单详情
    public static final String PDD_GOODS_EARNINGS_URL = "pdd/statement/info";  //拼多多收益明细
    public static final String COMPLAINT_URL = "collect/complaint";  //收藏夹投诉

    public static final String WALLET_RECORD_URL = "wallet/record";  //钱包交易记录
    /**
     * The v2 path sits beside the original rather than replacing it, so both versions stay
     * reachable under separate names.
     */
    public static final String WALLET_RECORD2_URL = "wallet/v2/record";  //钱包交易记录第二版
    public static final String CONTACT_ME_URL = "user/contactMe";  //联系我们
    public static final String WALLET_DETAIL_URL = "wallet/info";  //钱包明细主键

    public static final String GOLD_DETAIL_URL = "wallet/gold/info";  //米金宝箱明细主键
    public static final String WALLET_CASHING_URL = "cashing/cashing";  //提现申请
    public static final String WAIT_TIME_URL = "cashing/queueNum";  //提现排队数
    public static final String CASHING_DETAIL_URL = "cashing/info";  //提现详情


    //phone
    public static final String PHONE_COUPON_LIST_URL = "phone/coupon/list";  //手机券列表接口
    /**
     * The coupon list and info paths sit under phone/coupon/, while order creation sits directly
     * under phone/.
     */
    public static final String PHONE_COUPON_URL = "phone/coupon/info";  //手机券种接口
    public static final String PHONE_BUY_URL = "phone/createOrder";  //手机券订单创建接口
}

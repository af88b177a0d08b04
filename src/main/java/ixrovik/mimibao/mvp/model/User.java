/*
 * Flat user profile record. It holds the login token and identity, level, contact details and
 * names, the VIP type and due date, gold, packet, task, pdd and game values, coupon and follower
 * counts, an agentInfo Level, and the superior's referral code. isFollow and isAuth are booleans
 * that default to false; every other scalar is a String.
 */
package ixrovik.mimibao.mvp.model;

public class User {

    public String token;//统一登录授权码
    public String userIdentity;//用户代码
    //用户经验
    public String userLevel;
    public String userMobile;
    public String userName;
    public String userheadimg;

    public String userRealname;
    public String loginPhone;
    public String userAppName; // （用户名）
    public String createTime;

    public String headImg;
    public String typeId;
    public String typeName;
    public String typePrice;
    public String vipStatus;

    public String gold;
    public String packet;
    public String task;
    public String pdd;
    public String game;
    public String orderString;

    public String vipDueDate;
    public String browseNum;//浏览
    public String collectTotalMoney;//收藏

    public String typeMonth;
    public String typeMsg;
    public Level agentInfo;//代理信息
    public boolean isFollow; //是否关注
    public boolean isAuth; //是否实名

    public String fansNum;//粉丝
    public String followNum;//关注
    public String canUsedCouponNum;//可使用
    public String usedCouponNum;//已使用
    public String canHaveingCouponNum;//可获取


    public String userId; //用户id
    public String userType;
    public String userContactMe;
    public String userHeadimg; //用户头像


    public String userSuperior; //上级推荐码

}

/*
 * Saves and reads the signed-in user's session and profile values in shared preferences, through
 * SharedPreferencesUtil, using one static save/get pair per item. Each item is keyed by a private
 * string constant, so a save and a get only meet when they pass the same constant. Most values are
 * strings. The login, authentication, isMe, miType and contact flags go through the boolean
 * helpers, and the first-run flag has its own pair of helpers. The class keeps no state of its
 * own: every value lives in the shared store, so whatever one caller saves is what any later
 * caller reads.
 */
package ixrovik.mimibao.utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 用户信息类
 */

public class InfoUtils {

    /**
     * The text of each constant is the storage key itself. Changing a constant's text leaves any
     * value already saved under the old text out of reach of the getters. Several keys do not
     * match the names of the methods that use them; for example, the VIP level methods use level,
     * and the background image methods use backImg. Search by constant, not by method name.
     */
    private static final String loginSuccess = "loginSuccess";
    private static final String authenticationStatus = "authenticationStatus";
    private static final String token = "token";
    private static final String ID = "ID";
    private static final String phone = "phone";
    private static final String password = "password";
    private static final String userType = "userType";
    private static final String area = "area";
    private static final String code = "code";
    private static final String armyTypeId = "armyTypeId";
    private static final String customerType = "customerType";
    private static final String customerHeadimg = "customerHeadimg";
    private static final String customerName = "customerName";
    private static final String customerFanhao = "customerFanhao";
    private static final String level = "level";
    private static final String openfireId = "openfireId";
    private static final String isShowFanhao = "isShowFanhao";
    private static final String isShowName = "isShowName";
    private static final String first = "first";
    private static final String realNameAuthStatus = "realNameAuthStatus";
    private static final String customerRealName = "customerRealName";

    /**
     * These constants share one store with the ones above. No two constants may hold the same
     * text, or their values would overwrite each other.
     */
    private static final String nick = "nick";
    private static final String province = "province";
    private static final String city = "city";
    private static final String lat = "lat";
    private static final String lng = "lng";
    private static final String packetId = "packetId";
    private static final String aliNum = "aliNum";
    private static final String aliCount = "aliCount";
    private static final String userAliName = "userAliName";
    private static final String miType = "miType";
    private static final String vipType = "vipType";
    private static final String vipDueDate = "vipDueDate";
    private static final String highUserId = "highUserId";
    private static final String highUserName = "highUserName";
    private static final String highUserHeadimg = "highUserHeadimg";
    private static final String sex = "sex";
    private static final String birth = "birth";
    private static final String backImg = "backImg";
    private static final String armyMan = "armyMan";
    private static final String JoinTime = "JoinTime";
    private static final String LeaveTime = "LeaveTime";
    private static final String AreaId = "AreaId";
    private static final String isMe = "isMe";
    private static final String canHaveingCouponNum = "canHaveingCouponNum";
    private static final String userContactMe = "userContactMe";
    private static final String authStatus = "authStatus";
    private static final String customerRemark = "customerRemark";


    /**
     * 标记用户登录成功
     */
    public static void saveLoginSuccess() {
        // Only true is ever written. No method in this class writes false to loginSuccess, so
        // nothing here turns isLogin back to false.
        SharedPreferencesUtil.commenSave(loginSuccess, true);
    }

    /**
     * 判断登录是否成功
     */
    public static boolean isLogin() {
        // Reads loginSuccess with the boolean getter, which matches the boolean that
        // saveLoginSuccess writes.
        return SharedPreferencesUtil.getBoolValueFromKey(loginSuccess);
    }

    /**
     * 标记用户认证成功
     */
    public static void saveAuthenticationStatus() {
        // This key is separate from authStatus and realNameAuthStatus. It holds only a boolean,
        // and, as with the login flag, no method here writes anything but true.
        SharedPreferencesUtil.commenSave(authenticationStatus, true);
    }

    /**
     * 判断用户是否已认证
     */
    public static boolean isAuthentication() {
        return SharedPreferencesUtil.getBoolValueFromKey(authenticationStatus);
    }

    //Token
    public static void saveToken(String value) {
        SharedPreferencesUtil.commenSave(token, value);
    }

    public static String getToken() {
        return SharedPreferencesUtil.getValueFromKey(token);
    }

    public static void savecustomerName(String value) {
        SharedPreferencesUtil.commenSave(customerName, value);
    }

    public static String getcustomerName() {
        return SharedPreferencesUtil.getValueFromKey(customerName);
    }


    //ID

    public static void saveId(String value) {
        SharedPreferencesUtil.commenSave(ID, value);
    }

    public static String getID() {
        return SharedPreferencesUtil.getValueFromKey(ID);
    }

    //密码

    public static void savePassword(String value) {
        SharedPreferencesUtil.commenSave(password, value);
    }

    public static String getPassword() {
        return SharedPreferencesUtil.getValueFromKey(password);
    }

    //用户手机号码

    public static void saveUserPhone(String value) {
        SharedPreferencesUtil.commenSave(phone, value);
    }

    public static String getUserPhone() {
        return SharedPreferencesUtil.getValueFromKey(phone);
    }

    //用户身份类型

    public static void savecustomerType(String value) {
        SharedPreferencesUtil.commenSave(customerType, value);
    }

    public static String getcustomerType() {
        return SharedPreferencesUtil.getValueFromKey(customerType);
    }

    /**
     * True only when the stored customer type is exactly the string "2"; "02" or "2 " gives false.
     * userType is a different key and is not consulted.
     */
    public static boolean isArmy() {
        return getcustomerType().equals("2");
    }


    //用户性别

    public static void saveSex(String value) {
        SharedPreferencesUtil.commenSave(sex, value);
    }

    public static String getSex() {
        return SharedPreferencesUtil.getValueFromKey(sex);
    }

    //用户生日

    public static void saveBirth(String value) {
        SharedPreferencesUtil.commenSave(birth, value);
    }

    public static String getBirth() {
        return SharedPreferencesUtil.getValueFromKey(birth);
    }

    //用户地址

    public static void saveArea(String value) {
        SharedPreferencesUtil.commenSave(area, value);
    }

    public static String getArea() {
        return SharedPreferencesUtil.getValueFromKey(area);
    }

    //用户地址代码

    public static void saveCode(String value) {
        SharedPreferencesUtil.commenSave(code, value);
    }

    public static String getCode() {
        return SharedPreferencesUtil.getValueFromKey(code);
    }

    //armyMan

    public static void saveArmyMan(String value) {
        SharedPreferencesUtil.commenSave(armyMan, value);
    }

    public static String getArmyMan() {
        return SharedPreferencesUtil.getValueFromKey(armyMan);
    }

    //用户身份类型

    public static void saveUserType(String value) {
        // Stored under its own userType key, independent of customerType even though both describe
        // the user's type. isArmy reads only customerType.
        SharedPreferencesUtil.commenSave(userType, value);
    }

    public static String getUserType() {
        return SharedPreferencesUtil.getValueFromKey(userType);
    }

    //armyTypeId
    public static void saveArmyTypeId(String value) {
        SharedPreferencesUtil.commenSave(armyTypeId, value);
    }

    public static String getArmyTypeId() {
        return SharedPreferencesUtil.getValueFromKey(armyTypeId);
    }

    //JoinTime
    public static void saveJoinTime(String value) {
        SharedPreferencesUtil.commenSave(JoinTime, value);
    }

    public static String getJoinTime() {
        return SharedPreferencesUtil.getValueFromKey(JoinTime);
    }

    //LeaveTime
    public static void saveLeaveTime(String value) {
        SharedPreferencesUtil.commenSave(LeaveTime, value);
    }

    public static String getLeaveTime() {
        return SharedPreferencesUtil.getValueFromKey(LeaveTime);
    }

    //AreaId
    public static void saveAreaId(String value) {
        // saveAreaId and getAreaId sit apart, with the isMe pair between them, but both use the
        // AreaId key. That key is unrelated to the area and code entries.
        SharedPreferencesUtil.commenSave(AreaId, value);
    }

    //isMe

    public static void saveIsMe(boolean value) {
        // isMe goes through the boolean helpers, unlike most entries here, which are strings.
        SharedPreferencesUtil.commenSave(isMe, value);
    }

    public static boolean getIsMe() {
        return SharedPreferencesUtil.getBoolValueFromKey(isMe);
    }

    public static String getAreaId() {
        return SharedPreferencesUtil.getValueFromKey(AreaId);
    }

    //用户头像
    public static void savecustomerHeadimg(String value) {
        SharedPreferencesUtil.commenSave(customerHeadimg, value);
    }

    public static String getcustomerHeadimg() {
        return SharedPreferencesUtil.getValueFromKey(customerHeadimg);
    }

    //用户背景图片
    public static void savecustomerBackimg(String value) {
        // Writes under backImg rather than a customer-prefixed key. Only getcustomerBackimg reads
        // that key back.
        SharedPreferencesUtil.commenSave(backImg, value);
    }

    public static String getcustomerBackimg() {
        return SharedPreferencesUtil.getValueFromKey(backImg);
    }

    //openfireid
    public static void saveOpenFireId(String value) {
        SharedPreferencesUtil.commenSave(openfireId, value);
    }

    public static String getOpenFireId() {
        return SharedPreferencesUtil.getValueFromKey(openfireId);
    }


    //is show name
    public static void saveIsShowName(String value) {
        // Both show flags, name and fanhao, are kept as strings, not booleans. Callers must
        // compare the returned text themselves.
        SharedPreferencesUtil.commenSave(isShowName, value);
    }

    public static String getIsShowName() {
        return SharedPreferencesUtil.getValueFromKey(isShowName);
    }

    //is show fanhao
    public static void saveIsShowFanhao(String value) {
        SharedPreferencesUtil.commenSave(isShowFanhao, value);
    }

    public static String getIsShowFanhao() {
        return SharedPreferencesUtil.getValueFromKey(isShowFanhao);
    }

    //remark 备注
    public static void saveCustomerRemark(String value) {
        SharedPreferencesUtil.commenSave(customerRemark, value);
    }

    public static String getCustomerRemark() {
        return SharedPreferencesUtil.getValueFromKey(customerRemark);
    }

    //authStatus 认证状态
    public static void saveAuthStatus(String value) {
        // The string authStatus, the boolean authenticationStatus and realNameAuthStatus are three
        // separate keys. Each is saved and read independently, so updating one does not change the
        // others.
        SharedPreferencesUtil.commenSave(authStatus, value);
    }

    public static String getAuthStatus() {
        return SharedPreferencesUtil.getValueFromKey(authStatus);
    }


    //fanhao
    public static void savecustomerFanhao(String value) {
        SharedPreferencesUtil.commenSave(customerFanhao, value);
    }

    public static String getCustomerFanhao() {
        return SharedPreferencesUtil.getValueFromKey(customerFanhao);
    }

    //真实姓名
    public static void savecustomerRealName(String value) {
        SharedPreferencesUtil.commenSave(customerRealName, value);
    }

    public static String getCustomerRealName() {
        return SharedPreferencesUtil.getValueFromKey(customerRealName);
    }

    //首次标记
    public static void saveDown() {
        // The first flag is written with saveFirst and read with getBoolDownFirst, not with
        // commenSave and getBoolValueFromKey like the other keys. saveDown and isDown must keep
        // using this same pair of helpers.
        SharedPreferencesUtil.saveFirst(first, true);
    }

    public static boolean isDown() {
        return SharedPreferencesUtil.getBoolDownFirst(first);
    }


    /**
     * 实名认证状态
     */
    public static String getRealNameAuthStatus() {
        return SharedPreferencesUtil.getValueFromKey(realNameAuthStatus);
    }


    public static void saveRealNameAuthStatus(String value) {
        SharedPreferencesUtil.commenSave(realNameAuthStatus, value);
    }

    /**
     * weixin nickName
     */

    public static String getWXNick() {
        return SharedPreferencesUtil.getValueFromKey(nick);
    }

    public static void saveWXNick(@Nullable String value) {
        SharedPreferencesUtil.commenSave(nick, value);
    }


    public static String getProvince() {
        return SharedPreferencesUtil.getValueFromKey(province);
    }


    public static void saveProvince(@NotNull String value) {
        SharedPreferencesUtil.commenSave(province, value);
    }

    public static String getCity() {
        return SharedPreferencesUtil.getValueFromKey(city);
    }


    public static void saveCity(@NotNull String value) {
        SharedPreferencesUtil.commenSave(city, value);
    }

    public static void saveLat(@NotNull String value) {
        SharedPreferencesUtil.commenSave(lat, value);
    }

    public static String getLat() {
        return SharedPreferencesUtil.getValueFromKey(lat);
    }


    public static void saveLng(@NotNull String value) {
        SharedPreferencesUtil.commenSave(lng, value);
    }

    public static String getLng() {
        return SharedPreferencesUtil.getValueFromKey(lng);
    }

    public static void savePacketId(@NotNull String packetId) {
        // The parameter hides the key constant of the same name, so InfoUtils.packetId is needed
        // to get the key. Writing packetId alone would pass the value where the key belongs.
        SharedPreferencesUtil.commenSave(InfoUtils.packetId, packetId);
    }

    public static String getPacketId() {
        return SharedPreferencesUtil.getValueFromKey(packetId);
    }

    public static void saveAliNum(@Nullable String value) {
        SharedPreferencesUtil.commenSave(aliNum, value);
    }

    public static String getAliNum() {
        return SharedPreferencesUtil.getValueFromKey(aliNum);
    }

    public static void saveAliCount(@Nullable String value) {
        SharedPreferencesUtil.commenSave(aliCount, value);
    }

    public static String getAliCount() {
        return SharedPreferencesUtil.getValueFromKey(aliCount);
    }

    public static void saveAliName(@Nullable String value) {
        // Stored under userAliName, so the key differs from the method name. getAliName reads the
        // same key.
        SharedPreferencesUtil.commenSave(userAliName, value);
    }

    public static String getAliName() {
        return SharedPreferencesUtil.getValueFromKey(userAliName);
    }

    /**
     * miType goes through the boolean helpers, so it must be read with getMiType, not with a
     * string getter.
     */
    public static void saveMiType(boolean value) {
        SharedPreferencesUtil.commenSave(miType, value);
    }

    public static boolean getMiType() {
        return SharedPreferencesUtil.getBoolValueFromKey(miType);
    }

    //vip type
    public static void saveVipType(String value) {
        SharedPreferencesUtil.commenSave(vipType, value);
    }

    public static String getVipType() {
        return SharedPreferencesUtil.getValueFromKey(vipType);
    }

    //VIPDueDate VIP到期时间
    public static void saveVipDueDate(String value) {
        SharedPreferencesUtil.commenSave(vipDueDate, value);
    }

    public static String getVipDueDate() {
        return SharedPreferencesUtil.getValueFromKey(vipDueDate);
    }

    //用户等级
    public static void saveVipLevel(String value) {
        // The VIP level methods use the plain level key.
        SharedPreferencesUtil.commenSave(level, value);
    }

    public static String getVipLevel() {
        return SharedPreferencesUtil.getValueFromKey(level);
    }

    //高级用户ID
    public static void saveHighVipId(String value) {
        // The HighVip methods store under the highUser keys (highUserId, highUserName,
        // highUserHeadimg), despite their names.
        SharedPreferencesUtil.commenSave(highUserId, value);
    }

    public static String getHighVipId() {
        return SharedPreferencesUtil.getValueFromKey(highUserId);
    }

    //高级用户名称
    public static void saveHighVipName(String value) {
        SharedPreferencesUtil.commenSave(highUserName, value);
    }

    public static String getHighVipName() {
        return SharedPreferencesUtil.getValueFromKey(highUserName);
    }

    //高级用户头像
    public static void saveHighVipHeadimg(String value) {
        SharedPreferencesUtil.commenSave(highUserHeadimg, value);
    }

    public static String getHighVipHeadimg() {
        return SharedPreferencesUtil.getValueFromKey(highUserHeadimg);
    }

    //vip 可领券数
    public static void saveVipCouponNum(String value) {
        // The coupon count is kept as a string under canHaveingCouponNum. Turning it into a number
        // is left to the caller.
        SharedPreferencesUtil.commenSave(canHaveingCouponNum, value);
    }

    public static String getVipCouponNum() {
        return SharedPreferencesUtil.getValueFromKey(canHaveingCouponNum);
    }

    //联系情况
    public static void saveCanContact(Boolean value) {
        // The contact flag is kept under userContactMe through the boolean helpers. The getter
        // returns it as a boxed Boolean.
        SharedPreferencesUtil.commenSave(userContactMe, value);
    }

    public static Boolean getCanContact() {
        return SharedPreferencesUtil.getBoolValueFromKey(userContactMe);
    }
}

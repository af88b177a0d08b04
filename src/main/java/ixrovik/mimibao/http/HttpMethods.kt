/*
 * Wraps one Retrofit client for the app's backend and exposes one method per endpoint, each taking
 * request data plus an RxJava Subscriber. Each request method asks the HttpService proxy for a
 * cold Observable and passes it to toSubscribe. toSubscribe runs the request on the IO scheduler
 * and delivers onNext, onError and onCompleted on the Android main thread. The OkHttp client,
 * converter and call adapter are built once, when the lazily created singleton is first read, so
 * all calls share one connection setup, base URL and timeout. Methods return nothing; results
 * reach callers only through the subscriber they pass in.
 */
package ixrovik.mimibao.http

import androidx.annotation.Keep

import com.google.gson.JsonObject
import com.ixrovik.thetime.mvp.model.SmsBean

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import ixrovik.mimibao.mvp.model.AdvertisingList
import ixrovik.mimibao.mvp.model.Bank
import ixrovik.mimibao.mvp.model.BannerList
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.CollectList
import ixrovik.mimibao.mvp.model.Comment
import ixrovik.mimibao.mvp.model.CommentList
import ixrovik.mimibao.mvp.model.CouponList
import ixrovik.mimibao.mvp.model.Earnings
import ixrovik.mimibao.mvp.model.EarningsList
import ixrovik.mimibao.mvp.model.ForumList
import ixrovik.mimibao.mvp.model.Gold
import ixrovik.mimibao.mvp.model.GoldList
import ixrovik.mimibao.mvp.model.Goods
import ixrovik.mimibao.mvp.model.GoodsList
import ixrovik.mimibao.mvp.model.HWMenuList
import ixrovik.mimibao.mvp.model.ImageBean
import ixrovik.mimibao.mvp.model.Level
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.mvp.model.MenuList
import ixrovik.mimibao.mvp.model.Message
import ixrovik.mimibao.mvp.model.MessageList
import ixrovik.mimibao.mvp.model.OrderList
import ixrovik.mimibao.mvp.model.PunchCard
import ixrovik.mimibao.mvp.model.PunchCardList
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.mvp.model.RedPacketList
import ixrovik.mimibao.mvp.model.TaskList
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.mvp.model.UserList
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.mvp.model.WalletList

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming the class. Each
 * construction builds a separate OkHttp client and Retrofit proxy, so going through instance keeps
 * every request on one shared client.
 */
@Keep
class HttpMethods {
    /**
     * Built once in init and fixed afterwards; it carries the base URL, the Gson converter and the
     * RxJava call adapter that the service proxy below is generated from.
     */
    private val retrofit: Retrofit
    /**
     * Retrofit's dynamic proxy for HttpService. Every public method reads exactly one of its
     * members, so a request's path, verb and parameter encoding come from that interface's
     * annotations, not from this class.
     */
    private val httpService: HttpService


    /**
     * The JVM initializes this object on first access to INSTANCE, which only happens inside the
     * lazy block below. The network stack is therefore built on first use of the singleton, not
     * when HttpMethods is loaded.
     */
    private object Holder {
        val INSTANCE = HttpMethods()
    }

    companion object {

        /**
         * Value in seconds, used for both the connect timeout and the read timeout. It is read
         * only in init, so changing it after the singleton exists has no effect. The write timeout
         * keeps OkHttp's default. Example: a server that accepts the connection but then sends
         * nothing for 60 seconds makes the call end in the subscriber's onError with a timeout.
         */
        private  var DEFAULT_TIMEOUT = 60

        /**
         * The getter is renamed to instance() on the JVM because its default name, getInstance(),
         * would clash with the JvmStatic function below. The lazy delegate uses Kotlin's default
         * synchronized mode, so concurrent first reads from several threads still yield one
         * object.
         */
        @get:JvmName("instance")
        val instance: HttpMethods by lazy { Holder.INSTANCE }

        /**
         * Static entry point for Java callers: HttpMethods.getInstance() returns the same object
         * as the Kotlin property instance.
         */
        @JvmStatic
        fun getInstance() = instance
    }

    init {

        // The builder is held in a variable because the calls chained below mutate it, and build()
        // is only called later inside the Retrofit chain.
        val builder = OkHttpClient.Builder()

        // HttpLog is added as an application interceptor, so it sees each call once, as Retrofit
        // built it, before OkHttp's own retry and redirect handling. The timeout of 60 is
        // converted with toLong and TimeUnit.SECONDS, which gives 60000 ms for connect and the
        // same for each socket read.
        builder.addInterceptor(HttpLog()).connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)

        // The Gson converter parses each body into the generic type the service method declares,
        // such as BaseModel<User>; a body that does not fit fails in onError.
        // RxJavaCallAdapterFactory.create() yields synchronous Observables that run on the
        // subscribing thread, which is why toSubscribe shifts subscription to IO. A non-2xx status
        // reaches onError as an HttpException.
        retrofit = Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(ApiHttpClient.HOST_URL)
                .build()
        // create() requires HttpService to be an interface and throws otherwise. From here on,
        // httpService is the only object the request methods touch.
        httpService = retrofit.create(HttpService::class.java)
    }

    /**
     * 用于统一处理RxJava
     *
     * @param o           要处理的Observable
     * @param s           要处理的Subscriber
     * @param <T>          被观察者泛型
     */
    private fun <T> toSubscribe(o: Observable<T>, s: Subscriber<T>) {
        // Order matters here. subscribeOn(io) makes the blocking call run off the main thread.
        // unsubscribeOn(io) runs the cancel of an in-flight call on the IO pool too.
        // observeOn(mainThread) moves every callback to the Android main thread so the subscriber
        // may update views. Subscribing starts the request at once, and the returned Subscription
        // is dropped, so cancelling means calling unsubscribe() on the subscriber itself.
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s)
    }

    /**
     * All request methods below share this pattern: take the Observable from httpService, then
     * subscribe through toSubscribe. The map is forwarded unchanged, with no keys added or
     * checked, so an empty map still sends a request. The call returns immediately; the list
     * arrives later in onNext on the main thread.
     */
    fun packetList(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<RedPacketList>>) {
        val observable = httpService.getRedPacketList(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * Only a ProgressSubscriber is accepted here. Because toSubscribe takes Subscriber<T>,
     * ProgressSubscriber must be a subtype of it, so the narrower parameter type only restricts
     * what callers may pass.
     */
    fun login(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<User>>) {
        val observable = httpService.login(map)
        toSubscribe(observable, subscriber)
    }


    /**
     * Takes any Subscriber and no request data. upToken is read as a property of the service
     * rather than called as a function, which Kotlin allows for a Java getter or a val.
     */
    fun getUpToken(subscriber: Subscriber<BaseModel<ImageBean>>) {
        val observable = httpService.upToken
        toSubscribe(observable, subscriber)
    }

    fun addRedPacket(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<RedPacket>>) {
        val observable = httpService.addRedPacket(map)
        toSubscribe(observable, subscriber)
    }


    /**
     * The user id travels as its own argument, not inside a map; the service method's parameter
     * annotation decides how it is encoded.
     */
    fun myWallet(userId: String, subscriber: ProgressSubscriber<BaseModel<Wallet>>) {
        val observable = httpService.myWallet(userId)
        toSubscribe(observable, subscriber)
    }


    fun myWalletRecharge(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<Wallet>>) {
        val observable = httpService.myWalletRecharge(map)
        toSubscribe(observable, subscriber)
    }


    fun walletRechargeList(userId: String, subscriber: ProgressSubscriber<BaseModel<WalletList>>) {
        val observable = httpService.walletRechargeList(userId)
        toSubscribe(observable, subscriber)
    }


    /**
     * redPacketDetail and clickRedPacket both parse into BaseModel<RedPacket>, so one subscriber
     * type serves either call; only the endpoint reached differs.
     */
    fun redPacketDetail(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<RedPacket>>) {
        val observable = httpService.redPacketDetail(map)
        toSubscribe(observable, subscriber)
    }


    fun clickRedPacket(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<RedPacket>>) {
        val observable = httpService.clickRedPacket(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * The received-record list and the sent list below share the RedPacketList result type. They
     * are told apart only by the service method each one calls.
     */
    fun recordRedPacketList(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<RedPacketList>>) {
        val observable = httpService.recordRedPacketList(map)
        toSubscribe(observable, subscriber)
    }


    fun sendRedPacketList(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<RedPacketList>>) {
        val observable = httpService.sendRedPacketList(map)
        toSubscribe(observable, subscriber)
    }


    fun recordRedPacket(userId: String, subscriber: ProgressSubscriber<BaseModel<RedPacket>>) {
        val observable = httpService.recordRedPacket(userId)
        toSubscribe(observable, subscriber)
    }


    fun sendRedPacket(userId: String, subscriber: ProgressSubscriber<BaseModel<RedPacket>>) {
        val observable = httpService.sendRedPacket(userId)
        toSubscribe(observable, subscriber)
    }

    /**
     * The payload stays a raw Gson JsonObject inside BaseModel, so no model class fixes its fields
     * and callers must read them by key.
     */
    fun weiXinPay(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<JsonObject>>) {
        val observable = httpService.weiXinPay(map)
        toSubscribe(observable, subscriber)
    }

    //投诉
    fun complaint(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<RedPacket>>) {
        val observable = httpService.complaint(map)
        toSubscribe(observable, subscriber)
    }


    /**
     * This name and the service's redPacketBrowes differ in spelling and word order; look up
     * redPacketBrowes when tracing the endpoint.
     */
    fun BrowesRedPacket(envelopeId: String, subscriber: ProgressSubscriber<BaseModel<RedPacket>>) {
        val observable = httpService.redPacketBrowes(envelopeId)
        toSubscribe(observable, subscriber)
    }


    //验证码登陆
    fun getVerificationCode(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<SmsBean>>) {
        // Parsed into BaseModel<SmsBean>, a model from the com.ixrovik.thetime package rather than
        // from this app's mvp.model package.
        val verificationCode = httpService.getVerificationCode(map)
        toSubscribe(verificationCode, subscriber)
    }

    /**
     * login, loginPhone and loginForWx all deliver BaseModel<User>, so one subscriber class can
     * serve each route. login2 further down calls loginForWX, a different service member that
     * differs from loginForWx only in letter case.
     */
    fun loginPhone(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<User>>) {
        val observable = httpService.loginPhone(map)
        toSubscribe(observable, subscriber)
    }

    fun loginForWx(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<User>>) {
        val observable = httpService.loginForWx(map)
        toSubscribe(observable, subscriber)
    }


    /**
     * walletPay and aliPay parse into BaseModel<User>, while wxPay, weiXinPay and toPay yield a
     * raw JsonObject. A subscriber typed for one payment route therefore does not type-check
     * against the others.
     */
    fun walletPay(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<User>>) {
        val observable = httpService.walletPay(map)
        toSubscribe(observable, subscriber)
    }

    fun wxPay(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<JsonObject>>) {
        val observable = httpService.wxPay(map)
        toSubscribe(observable, subscriber)
    }

    fun aliPay(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<User>>) {
        val observable = httpService.aliPay(map)
        toSubscribe(observable, subscriber)
    }


    fun packetCollect(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<CollectList>>) {
        val observable = httpService.packetCollect(map)
        toSubscribe(observable, subscriber)
    }

    fun forumList(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<ForumList>>) {
        val observable = httpService.forumList(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * Returns the nested ForumList.Forum type. forumCommentList below also parses into
     * ForumList.Forum, not CommentList, so comment data for a post is read from a Forum object.
     */
    fun sendForum(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<ForumList.Forum>>) {
        val observable = httpService.sendForum(map)
        toSubscribe(observable, subscriber)
    }

    fun commentForum(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<Comment>>) {
        val observable = httpService.commentForum(map)
        toSubscribe(observable, subscriber)
    }

    fun forumCommentList(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<ForumList.Forum>>) {
        val observable = httpService.forumCommentList(map)
        toSubscribe(observable, subscriber)
    }


    /**
     * userInfo, mineDetail and vipUserInfo all take a bare userId and parse into BaseModel<User>;
     * they differ only in which service member they call.
     */
    fun userInfo(userId: String, subscriber: ProgressSubscriber<BaseModel<User>>) {
        val observable = httpService.userInfo(userId)
        toSubscribe(observable, subscriber)
    }


    fun editUserInfo(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<User>>) {
        val observable = httpService.editUserInfo(map)
        toSubscribe(observable, subscriber)
    }


    /**
     * Sends no user id from this class, unlike myWallet(userId), yet parses into the same Wallet
     * model.
     */
    fun walletDetail(subscriber: ProgressSubscriber<BaseModel<Wallet>>) {
        val observable = httpService.walletDetail()
        toSubscribe(observable, subscriber)
    }

    fun walletRecord(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<WalletList>>) {
        val observable = httpService.walletRecord(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * Same parameters and result type as walletRecord; the only difference is the service member
     * invoked, walletRecord2.
     */
    fun walletRecord2(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<WalletList>>) {
        val observable = httpService.walletRecord2(map)
        toSubscribe(observable, subscriber)
    }


    fun walletCashing(
        map: HashMap<String, String>,
        subscriber: ProgressSubscriber<BaseModel<Wallet>>
    ) {
        val observable = httpService.walletCashing(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * This method overloads bindWx. This form forwards code; the subscriber-only form below calls
     * the parameterless service member. Kotlin and Java both choose between them by argument
     * count.
     */
    fun bindWx(
        code: String,
        subscriber: ProgressSubscriber<BaseModel<User>>
    ) {
        val observable = httpService.bindWx(code)
        toSubscribe(observable, subscriber)
    }

    fun bindWx(
        subscriber: ProgressSubscriber<BaseModel<User>>
    ) {
        val observable = httpService.bindWx()
        toSubscribe(observable, subscriber)
    }

    fun bindAli(
        map: HashMap<String, String>,
        subscriber: ProgressSubscriber<BaseModel<User>>
    ) {
        // The service member is spelled bindALi, with a capital L, unlike this method's name.
        val observable = httpService.bindALi(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * agentPacket and agentFriendPacket take a map and return RedPacketList. Their message
     * counterparts below take no data and return a single RedPacket.
     */
    fun agentPacket(
        map: HashMap<String, String>,
        subscriber: ProgressSubscriber<BaseModel<RedPacketList>>
    ) {
        val observable = httpService.agentPacket(map)
        toSubscribe(observable, subscriber)
    }

    fun agentFriendPacket(
        map: HashMap<String, String>,
        subscriber: ProgressSubscriber<BaseModel<RedPacketList>>
    ) {
        val observable = httpService.agentFriendPacket(map)
        toSubscribe(observable, subscriber)
    }

    fun agentPacketMessage(
        subscriber: ProgressSubscriber<BaseModel<RedPacket>>
    ) {
        val observable = httpService.agentPacketMessage()
        toSubscribe(observable, subscriber)
    }

    fun agentPacketFriendMessage(
        subscriber: ProgressSubscriber<BaseModel<RedPacket>>
    ) {
        val observable = httpService.agentPacketFriendMessage()
        toSubscribe(observable, subscriber)
    }


    fun systemMessage(
        map: HashMap<String, String>,
        subscriber: ProgressSubscriber<BaseModel<MessageList>>
    ) {
        val observable = httpService.systemMessage(map)
        toSubscribe(observable, subscriber)
    }

    fun commentList(
        map: HashMap<String, String>,
        subscriber: ProgressSubscriber<BaseModel<CommentList>>
    ) {
        // This public name drops the "my" prefix; the service member actually called is
        // myCommentList.
        val observable = httpService.myCommentList(map)
        toSubscribe(observable, subscriber)
    }

    fun systemFeedBack(
        map: HashMap<String, String>,
        subscriber: ProgressSubscriber<BaseModel<User>>
    ) {
        // The casing differs from the public name: the service member is systemFeedback with a
        // lowercase b.
        val observable = httpService.systemFeedback(map)
        toSubscribe(observable, subscriber)
    }


    /**
     * The subscriber is a plain Subscriber from here on in many methods, so callers may pass one
     * without ProgressSubscriber behaviour. The data field is typed as String, so a JSON object in
     * that field fails Gson parsing and reaches onError.
     */
    fun updateShareNum(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<String>>
    ) {
        val observable = httpService.updateShareNum(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * Takes a single messageId rather than a map and parses into BaseModel<Comment>.
     */
    fun delComment(
        messageId: String,
        subscriber: Subscriber<BaseModel<Comment>>
    ) {
        val observable = httpService.delComment(messageId)
        toSubscribe(observable, subscriber)
    }

    fun reportRedPacket(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<RedPacket>>
    ) {
        val observable = httpService.reportRedPacket(map)
        toSubscribe(observable, subscriber)
    }


    fun checkVersion(
        subscriber: ProgressSubscriber<BaseModel<JsonObject>>
    ) {
        // checkVersion and checkAppVersion further down both return a raw JsonObject but call
        // different service members.
        val observable = httpService.checkVersion()
        toSubscribe(observable, subscriber)
    }

    fun banner(
        type: String,
        subscriber: ProgressSubscriber<BaseModel<BannerList>>
    ) {
        // The type string is forwarded unchanged to the service, which selects the banner set.
        val observable = httpService.banner(type)
        toSubscribe(observable, subscriber)
    }

    fun findPacketList(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<RedPacketList>>
    ) {
        val observable = httpService.findPacketList(map)
        toSubscribe(observable, subscriber)
    }

    fun attentionUser(
        friendUserId: String,
        subscriber: ProgressSubscriber<BaseModel<User>>
    ) {
        // attentionUser takes one friend id and returns a User. The list methods fansList and
        // attention take a map and return UserList.
        val observable = httpService.attentionUser(friendUserId)
        toSubscribe(observable, subscriber)
    }

    fun fansList(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<UserList>>
    ) {
        val observable = httpService.fansList(map)
        toSubscribe(observable, subscriber)
    }

    fun attention(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<UserList>>
    ) {
        // The public name is attention, but the service member called is attentionList.
        val observable = httpService.attentionList(map)
        toSubscribe(observable, subscriber)
    }

    fun authentication(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<User>>
    ) {
        val observable = httpService.authentication(map)
        toSubscribe(observable, subscriber)
    }

    fun mineDetail(
        userId: String,
        subscriber: Subscriber<BaseModel<User>>
    ) {
        val observable = httpService.mineDetail(userId)
        toSubscribe(observable, subscriber)
    }

    fun myFriendTotalEarnings(
        subscriber: Subscriber<BaseModel<EarningsList>>
    ) {
        // Takes no arguments from the caller; the month breakdown below forwards a map and parses
        // into the same EarningsList type.
        val observable = httpService.myFriendTotalEarnings()
        toSubscribe(observable, subscriber)
    }

    fun monthEarningsDetail(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<EarningsList>>
    ) {
        val observable = httpService.monthEarningsDetail(map)
        toSubscribe(observable, subscriber)
    }

    //米豆相关
    fun goldDetail(
        subscriber: ProgressSubscriber<BaseModel<Wallet>>
    ) {
        // goldDetail and homeShowGoldNum both parse into Wallet and take no request data from this
        // class.
        val observable = httpService.goldDetail()
        toSubscribe(observable, subscriber)
    }

    fun homeShowGoldNum(
        subscriber: ProgressSubscriber<BaseModel<Wallet>>
    ) {
        val observable = httpService.homeShowGoldNum()
        toSubscribe(observable, subscriber)
    }


    fun getMiGold(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<Wallet>>
    ) {
        // Despite the get prefix, this forwards to the service member addMiGold.
        val observable = httpService.addMiGold(map)
        toSubscribe(observable, subscriber)
    }

    fun clickMiGold(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<Wallet>>
    ) {
        val observable = httpService.clickMiGold(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * bankDetail, submitBankTask and bankOtherDetail each forward a map and parse into
     * BaseModel<Bank>.
     */
    fun bankDetail(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<Bank>>
    ) {
        val observable = httpService.bankDetail(map)
        toSubscribe(observable, subscriber)
    }

    fun submitBankTask(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<Bank>>
    ) {
        val observable = httpService.submitBankTask(map)
        toSubscribe(observable, subscriber)
    }

    fun bankOtherDetail(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<Bank>>
    ) {
        val observable = httpService.bankOtherDetail(map)
        toSubscribe(observable, subscriber)
    }

    fun bankAllList(
        subscriber: Subscriber<BaseModel<TaskList>>
    ) {
        // The public name bankAllList maps to the service member bankList. bankPartList below
        // forwards a map to narrow the same TaskList result.
        val observable = httpService.bankList()
        toSubscribe(observable, subscriber)
    }

    fun bankPartList(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<TaskList>>
    ) {
        val observable = httpService.bankPartList(map)
        toSubscribe(observable, subscriber)
    }

    fun miGoldList(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<GoldList>>
    ) {
        val observable = httpService.miGoldList(map)
        toSubscribe(observable, subscriber)
    }

    fun convertMiGold(
        subscriber: Subscriber<BaseModel<Gold>>
    ) {
        val observable = httpService.convertMiGold()
        toSubscribe(observable, subscriber)
    }

    fun convertMiGoldInfo(
        subscriber: Subscriber<BaseModel<Gold>>
    ) {
        // The public name convertMiGoldInfo maps to the service member convertInfo. Both
        // conversion calls parse into Gold.
        val observable = httpService.convertInfo()
        toSubscribe(observable, subscriber)
    }

    fun redPacketShareRecord(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<UserList>>
    ) {
        val observable = httpService.redPacketShareRecord(map)
        toSubscribe(observable, subscriber)
    }

    fun redPacketShareDetail(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<RedPacket>>
    ) {
        val observable = httpService.redPacketShareDetail(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * This is an overload of menuList: the no-argument form and the locationId form call the two
     * matching service overloads, chosen by argument count.
     */
    fun menuList(
        subscriber: Subscriber<BaseModel<MenuList>>
    ) {
        val observable = httpService.menuList()
        toSubscribe(observable, subscriber)
    }

    fun menuList(
        locationId: String,
        subscriber: Subscriber<BaseModel<MenuList>>
    ) {
        val observable = httpService.menuList(locationId)
        toSubscribe(observable, subscriber)
    }

    fun menuDetail(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<Menu>>
    ) {
        val observable = httpService.menuDetail(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * lastPunchCardResult, punchCardType, punchCardDetail, myPunchCardRecord and punchCardRule
     * send no data from this class. createPunchCard, myPunchCardRecordList, punchCardStatus and
     * punchCardSuccess forward a map.
     */
    fun lastPunchCardResult(
        subscriber: Subscriber<BaseModel<PunchCard>>
    ) {
        val observable = httpService.lastPunchCardResult()
        toSubscribe(observable, subscriber)
    }

    fun punchCardType(
        subscriber: Subscriber<BaseModel<PunchCard>>
    ) {
        val observable = httpService.punchCardType()
        toSubscribe(observable, subscriber)
    }

    fun punchCardDetail(
        subscriber: Subscriber<BaseModel<PunchCard>>
    ) {
        val observable = httpService.punchCardDetail()
        toSubscribe(observable, subscriber)
    }

    fun createPunchCard(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<PunchCard>>
    ) {
        val observable = httpService.createPunchCard(map)
        toSubscribe(observable, subscriber)
    }

    fun myPunchCardRecord(
        subscriber: Subscriber<BaseModel<PunchCard>>
    ) {
        val observable = httpService.myPunchCardRecord()
        toSubscribe(observable, subscriber)
    }

    fun myPunchCardRecordList(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<PunchCardList>>
    ) {
        val observable = httpService.myPunchCardRecordList(map)
        toSubscribe(observable, subscriber)
    }

    fun punchCardStatus(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<PunchCard>>
    ) {
        val observable = httpService.punchCardStatus(map)
        toSubscribe(observable, subscriber)
    }

    fun punchCardRule(
        subscriber: Subscriber<BaseModel<PunchCardList>>
    ) {
        val observable = httpService.punchCardRule()
        toSubscribe(observable, subscriber)
    }

    fun punchCardSuccess(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<PunchCard>>
    ) {
        val observable = httpService.punchCardSuccess(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * cashingDetail and taskDetail both forward a map and parse into Wallet.
     */
    fun cashingDetail(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<Wallet>>
    ) {
        val observable = httpService.cashingDetail(map)
        toSubscribe(observable, subscriber)
    }

    fun taskDetail(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<Wallet>>
    ) {
        val observable = httpService.taskDetail(map)
        toSubscribe(observable, subscriber)
    }

    fun delMessage(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<Message>>
    ) {
        val observable = httpService.delMessage(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * The pdd-prefixed methods form one group (menu list, goods list, goods detail, share URL,
     * earnings, order list and order detail), each parsed into its own model.
     */
    fun pddMenuList(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<MenuList>>
    ) {
        val observable = httpService.pddMenuList(map)
        toSubscribe(observable, subscriber)
    }

    fun pddGoodsList(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<GoodsList>>
    ) {
        val observable = httpService.pddGoodsList(map)
        toSubscribe(observable, subscriber)
    }

    fun pddGoodsDetail(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<Goods>>
    ) {
        val observable = httpService.pddGoodsDetail(map)
        toSubscribe(observable, subscriber)
    }

    fun pddGoodsShareUrl(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<Goods>>
    ) {
        val observable = httpService.pddGoodsShareUrl(map)
        toSubscribe(observable, subscriber)
    }

    fun pddGoodsEarning(
        subscriber: Subscriber<BaseModel<Earnings>>
    ) {
        val observable = httpService.pddGoodsEarning()
        toSubscribe(observable, subscriber)
    }

    fun pddGoodsOrderList(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<OrderList>>
    ) {
        val observable = httpService.pddGoodsOrderList(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * Parses into the nested OrderList.Order; buyVip and buyPhoneCharge below return the same
     * type.
     */
    fun pddGoodsOrderDetail(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<OrderList.Order>>
    ) {
        val observable = httpService.pddGoodsOrderDetail(map)
        toSubscribe(observable, subscriber)
    }

    fun howToUsed(
        subscriber: Subscriber<BaseModel<MenuList>>
    ) {
        val observable = httpService.howToUsed()
        toSubscribe(observable, subscriber)
    }

    fun myFriendEarnings(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<User>>
    ) {
        // The public name is singular, but the service member is myFriendsEarnings.
        val observable = httpService.myFriendsEarnings(map)
        toSubscribe(observable, subscriber)
    }

    fun vipUserInfo(
        userId: String,
        subscriber: Subscriber<BaseModel<User>>
    ) {
        val observable = httpService.vipUserInfo(userId)
        toSubscribe(observable, subscriber)
    }

    /**
     * This method overloads phoneCouponList by parameter type. A String argument selects this
     * form; a HashMap selects the one below. Both parse into CouponList.
     */
    fun phoneCouponList(
        userId: String,
        subscriber: Subscriber<BaseModel<CouponList>>
    ) {
        val observable = httpService.phoneCouponList(userId)
        toSubscribe(observable, subscriber)
    }

    fun phoneCouponList(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<CouponList>>
    ) {
        val observable = httpService.phoneCouponList(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * userNextTotal and groupNextTotal take a userId and parse into Level. The matching list
     * methods take a map and return UserList.
     */
    fun userNextTotal(
        userId: String,
        subscriber: Subscriber<BaseModel<Level>>
    ) {
        val observable = httpService.userNextTotal(userId)
        toSubscribe(observable, subscriber)
    }

    fun userNextList(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<UserList>>
    ) {
        val observable = httpService.userNextList(map)
        toSubscribe(observable, subscriber)
    }

    fun groupNextTotal(
        userId: String,
        subscriber: Subscriber<BaseModel<Level>>
    ) {
        val observable = httpService.groupNextTotal(userId)
        toSubscribe(observable, subscriber)
    }

    fun groupNextList(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<UserList>>
    ) {
        val observable = httpService.groupNextList(map)
        toSubscribe(observable, subscriber)
    }

    fun groupTotalPeople(
        userId: String,
        subscriber: Subscriber<BaseModel<Level>>
    ) {

    }

    fun toPay(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<JsonObject>>
    ) {
        // The public name toPay maps to the service member pay; the result is a raw JsonObject.
        val observable = httpService.pay(map)
        toSubscribe(observable, subscriber)
    }

    fun buyVip(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<OrderList.Order>>
    ) {
        val observable = httpService.buyVip(map)
        toSubscribe(observable, subscriber)
    }

    fun buyPhoneCharge(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<OrderList.Order>>
    ) {
        val observable = httpService.buyPhoneCharge(map)
        toSubscribe(observable, subscriber)
    }

    fun phoneCoupon(
        userId: String,
        subscriber: Subscriber<BaseModel<User>>
    ) {
        // This takes the same userId as phoneCouponList(String) but parses into User instead of
        // CouponList.
        val observable = httpService.phoneCoupon(userId)
        toSubscribe(observable, subscriber)
    }

    fun vipPrice(
        userId: String,
        subscriber: Subscriber<BaseModel<UserList>>
    ) {
        val observable = httpService.vipPrice(userId)
        // Returns a UserList rather than a price model, so price entries are read from that list
        // type.
        toSubscribe(observable, subscriber)
    }

    fun searchUser(
        userMobile: String,
        subscriber: Subscriber<BaseModel<User>>
    ) {
        // Forwards the mobile number string unchanged as the only request value.
        val observable = httpService.searchUser(userMobile)
        toSubscribe(observable, subscriber)
    }

    fun contactMe(
        contactMe: String,
        subscriber: Subscriber<BaseModel<User>>
    ) {
        val observable = httpService.contactMe(contactMe)
        toSubscribe(observable, subscriber)
    }

    fun bindUser(
        map: HashMap<String, String>,
        subscriber: Subscriber<BaseModel<User>>
    ) {
        val observable = httpService.bindUser(map)
        toSubscribe(observable, subscriber)
    }

    fun buyVipRecord(
        subscriber: ProgressSubscriber<BaseModel<UserList>>
    ) {
        // The public name buyVipRecord maps to the service member buyVipRecordList.
        val observable = httpService.buyVipRecordList()
        toSubscribe(observable, subscriber)
    }

    fun checkAppVersion(
        subscriber: ProgressSubscriber<BaseModel<JsonObject>>
    ) {
        val observable = httpService.checkAppVersion()
        toSubscribe(observable, subscriber)
    }

    fun homeTime(
        subscriber: ProgressSubscriber<BaseModel<JsonObject>>
    ) {
        // Takes no request data from this class; the result stays an untyped JsonObject inside
        // BaseModel.
        val observable = httpService.homeTime()
        toSubscribe(observable, subscriber)
    }

    fun login2(map: HashMap<String, String>, subscriber: ProgressSubscriber<BaseModel<User>>) {
        // This calls loginForWX with an uppercase X, which is a different service member from the
        // loginForWx used above.
        val observable = httpService.loginForWX(map)
        toSubscribe(observable, subscriber)
    }

    /**
     * This is the only method whose result is not wrapped in BaseModel. The whole body is parsed
     * as a JsonObject, so any JSON object is accepted, and a top-level array fails in onError.
     */
    fun test(
        subscriber: ProgressSubscriber<JsonObject>
    ) {
        val observable = httpService.test()
        toSubscribe(observable, subscriber)
    }

    fun waitTime(
        cashingId: String,
        subscriber: ProgressSubscriber<BaseModel<JsonObject>>
    ) {
        // Forwards one cashingId string and returns a raw JsonObject.
        val observable = httpService.waitTime(cashingId)
        toSubscribe(observable, subscriber)
    }

    fun wxMiniApp(
        subscriber: ProgressSubscriber<BaseModel<JsonObject>>
    ) {
        val observable = httpService.wxMiniApp()
        toSubscribe(observable, subscriber)
    }

    fun hwMenu(
        subscriber: ProgressSubscriber<BaseModel<HWMenuList>>
    ) {
        val observable = httpService.hwMenu()
        toSubscribe(observable, subscriber)
    }

    fun hwMenuItem(
        commodityId: String,
        subscriber: ProgressSubscriber<BaseModel<JsonObject>>
    ) {
        // The public name hwMenuItem maps to the service member hwItemMenu. It takes the
        // commodityId string and returns a raw JsonObject.
        val observable = httpService.hwItemMenu(commodityId)
        toSubscribe(observable, subscriber)
    }

    fun totalAd(
        subscriber: ProgressSubscriber<BaseModel<AdvertisingList>>
    ) {
        val observable = httpService.totalAd()
        toSubscribe(observable, subscriber)
    }

    /**
     * homeNotice parses into a single Message; homeNoticeList below forwards a map and parses into
     * MessageList.
     */
    fun homeNotice(
        subscriber: ProgressSubscriber<BaseModel<Message>>
    ) {
        val observable = httpService.homeNotice()
        toSubscribe(observable, subscriber)
    }

    fun homeNoticeList(
        map: HashMap<String, String>,
        subscriber: ProgressSubscriber<BaseModel<MessageList>>
    ) {
        val observable = httpService.homeNoticeList(map)
        toSubscribe(observable, subscriber)
    }

    fun teamGoldList(
        subscriber: ProgressSubscriber<BaseModel<RedPacketList>>
    ) {
        // teamGoldList, pddGoldList and goodsGoldList call homeTeamGold, homePddGold and
        // homeGoodsGold; each parses into RedPacketList.
        val observable = httpService.homeTeamGold()
        toSubscribe(observable, subscriber)
    }

    fun miGoldTaskRecord(
        subscriber: ProgressSubscriber<BaseModel<TaskList>>
    ) {
        val observable = httpService.miGoldTaskRecord()
        toSubscribe(observable, subscriber)
    }

    fun cashCollect(
        recordId: String,
        subscriber: ProgressSubscriber<BaseModel<JsonObject>>
    ) {
        // cashCollect, cashPddGold and cashGoodsGold each take a recordId string and return a raw
        // JsonObject.
        val observable = httpService.cashCollect(recordId)
        toSubscribe(observable, subscriber)
    }

    fun pddGoldList(
        subscriber: ProgressSubscriber<BaseModel<RedPacketList>>
    ) {
        val observable = httpService.homePddGold()
        toSubscribe(observable, subscriber)
    }

    fun goodsGoldList(
        subscriber: ProgressSubscriber<BaseModel<RedPacketList>>
    ) {
        val observable = httpService.homeGoodsGold()
        toSubscribe(observable, subscriber)
    }

    fun cashPddGold(
        recordId: String,
        subscriber: ProgressSubscriber<BaseModel<JsonObject>>
    ) {
        // The service member's name uses a lowercase p, cashpddGold, unlike this method's name.
        val observable = httpService.cashpddGold(recordId)
        toSubscribe(observable, subscriber)
    }

    fun cashGoodsGold(
        recordId: String,
        subscriber: ProgressSubscriber<BaseModel<JsonObject>>
    ) {
        val observable = httpService.cashGoodsGold(recordId)
        toSubscribe(observable, subscriber)
    }



}

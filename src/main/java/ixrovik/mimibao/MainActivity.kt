/*
 * Hosts the bottom-tab shell of the app and the rewarded-video ad flow. init wires the four tab
 * buttons to MainPresenter.showFragment, registers the time-change receiver and starts
 * getServiceTime. Whether that request succeeds or fails, it leads to startHome, which handles the
 * JPush alias, user info, the home fragment and two version requests. Outside callers start ad
 * loading through loadAd, which picks one of three SDKs by advertisingSource. Each SDK's load
 * callbacks report to HomeFragment.isShowVideo and retry within a per-source count. clickAd first
 * gets a reward record from the server, then shows the loaded video. A completed video leads to
 * addGold, which claims that record.
 */
package ixrovik.mimibao

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentTransaction

import cn.jpush.android.api.JPushInterface

import com.baidu.location.LocationClient
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mobads.AppActivity
import com.baidu.mobads.MobadsPermissionSettings
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.google.gson.JsonObject
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import com.sigmob.windad.WindAdError
import com.sigmob.windad.WindAdOptions
import com.sigmob.windad.WindAds
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest
import com.sigmob.windad.rewardedVideo.WindRewardInfo
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener
import com.sina.weibo.sdk.share.WbShareCallback

import java.util.HashMap

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import me.jessyan.autosize.AutoSize

import org.json.JSONObject

import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.Advertising
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.mvp.presenter.MainPresenter
import ixrovik.mimibao.mvp.view.IMainView
import ixrovik.mimibao.receiver.TimeChangedReceiver
import ixrovik.mimibao.ui.ChooseSendTypeFragment
import ixrovik.mimibao.ui.HomeFragment
import ixrovik.mimibao.ui.MeFragment
import ixrovik.mimibao.ui.MiGoldFragment
import ixrovik.mimibao.ui.ToolsBaseActivity
import ixrovik.mimibao.ui.dialog.VideoFragment
import ixrovik.mimibao.utils.BlurBuilder
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.SharedPreferencesUtil
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WBUtils

/**
 * The activity is itself the listener for RewardVideoAD and for TTAdNative reward loads, so both
 * SDKs call back here. The two onError overloads are told apart only by their parameter types:
 * AdError for the former, (Int, String) for the latter.
 */
class MainActivity : ToolsBaseActivity(), IMainView, RewardVideoADListener, TTAdNative.RewardVideoAdListener {

    /**
     * These two are copied from HomeFragment each time the locate button is pressed, and are null
     * until then.
     */
    private var mBaiduMap: BaiduMap? = null
    private var mLocClient: LocationClient? = null
    var mCurrentMarker: BitmapDescriptor? = null
    private var zoomLevel: Float = 0.toFloat()
    private var markerOptionsHB: MarkerOptions? = null
    private var latLng: LatLng? = null
    /**
     * Created on the first source "1" load with that Advertising's position, then reused by later
     * loads, retries and reloads in showRewardedVideoAd.
     */
    private var mRewardedVideoAd: RewardVideoAD? = null
    private var mainPresenter: MainPresenter? = null

    private var qqAdvertising: Advertising? = null

    /**
     * onADLoad sets this and onError(AdError) clears it. showRewardedVideoAd shows nothing while
     * it is false.
     */
    private var adLoaded : Boolean = false
    private var adTTLoaded : Boolean = false
    /**
     * Holds the ad from onRewardVideoAdLoad until showTTRewardVideo plays it. It is then set back
     * to null, so each loaded ad plays at most once.
     */
    private var mttRewardVideoAd: TTRewardVideoAd? = null
    /**
     * Limits the "downloading" toast to one per download; onIdle clears it.
     */
    private var mHasShowDownloadActive: Boolean = false
    /**
     * False from onRewardVideoAdLoad until onRewardVideoCached; showTTRewardVideo needs it true.
     */
    private var mIsLoaded: Boolean = false
    /**
     * Both are built once, on the first source "3" load. build is the request reused by every
     * later load and by the retries in onError(Int, String).
     */
    private var ttAdNative: TTAdNative? = null
    private var build: AdSlot? = null

    /**
     * Both start at 0.0 and change only through changeLat. The locate and send buttons use the
     * last stored pair.
     */
    private var latitude: Double? = 0.0
    private var longtitude: Double? = latitude

    private var isFrise = true
    private var packetId = ""

    private var timeChangedReceiver: TimeChangedReceiver? = null

    /**
     * Written only by the checkAppVersion response in checkVersion.
     */
    private var type = false

    /**
     * Remaining load attempts per source. Each failure decrements the count and retries only while
     * it stays above 0. For example, 3 goes to 2 (retry), then 1 (retry), then 0 (stop): one
     * initial load plus two retries. None of the three is reset in this class.
     */
    private var ttAdCount = 3
    private var qqAdCount = 3 // 广告加载失败还可以加载的次数
    private var sigAdCount = 3

    override fun getContentLayoutId(): Int = R.layout.activity_main
    override fun isBindEventBus(): Boolean = true
    override fun showError(msg: String?) {
        toast(msg!!)
    }

    override fun getFragmentTransaction(): FragmentTransaction = supportFragmentManager.beginTransaction()

    override fun getContext(): Context = this


    /**
     * True only while the message tab is selected. It stops onEventComming from lighting that
     * tab's red dot.
     */
    private var flag = false
    override fun init() {
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_RED_THEME)
        // 获取系统权限开关
        MobadsPermissionSettings.setPermissionReadDeviceID(true)
        MobadsPermissionSettings.setPermissionAppList(true)

        //动态注册广播接收者
        timeChangedReceiver = TimeChangedReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED)//时区发生变化
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED)//时间改变
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(timeChangedReceiver, intentFilter)

        // 获取服务器时间
        getServiceTime()

        mainPresenter = MainPresenter(this)
        val ivAgain = findViewById<ImageView>(R.id.iv_again)
        ivAgain.onClick {
            // The map and the location client are the home fragment's, once it has set them up.
            val homeFragment = mainPresenter!!.getFragment(R.id.main_content) as HomeFragment?
            mBaiduMap = homeFragment?.mBaiduMap
            mLocClient = homeFragment?.mLocClient
            // requestLocation only asks for a new fix. The map below is centered on the fields
            // last set by changeLat, which are 0.0, 0.0 before any call.
            mLocClient?.requestLocation()
            val mMapStatus = MapStatusUpdateFactory.newLatLng(LatLng(latitude!!, longtitude!!))
            mBaiduMap?.animateMapStatus(mMapStatus)
            // setMapStatus applies the same center right away, in addition to the animation above.
            mBaiduMap?.setMapStatus(mMapStatus)

            // The fixed zoom of 16 is a separate animation issued after the center change.
            val zoom = MapStatusUpdateFactory.zoomTo(16.0f)
            mBaiduMap?.animateMapStatus(zoom)

        }


        // 我要寄
        val ivSend = findViewById<ImageView>(R.id.iv_send)
        ivSend.onClick {
            // The snapshot is taken before the dialog is shown, so it captures the screen without
            // the dialog.
            BlurBuilder.snapShotWithoutStatusBar(this)
            val chooseSendTypeFragment = ChooseSendTypeFragment()
            val bundle = Bundle()
            // Coordinates travel as strings under the keys "latitude" and "longtitude".
            // Double.toString gives "0.0" before changeLat has run.
            bundle.putString("latitude", latitude.toString())
            bundle.putString("longtitude", longtitude.toString())
            chooseSendTypeFragment.arguments = bundle
            chooseSendTypeFragment.show(supportFragmentManager, "chooseSendTypeFragment")
        }

        // 首页
        val llHome = findViewById<RelativeLayout>(R.id.rl_home)
        // Each tab handler calls clean to grey all four tabs, highlights its own icon and text in
        // #FB695D, then shows its fragment. flag is true only for the message tab.
        llHome.onClick {
            clean()
            flag = false
            val ivHome = findViewById<ImageView>(R.id.iv_home)
            ivHome.setImageResource(R.mipmap.iv_home_check)
            val tvHome = findViewById<TextView>(R.id.tv_home)
            tvHome.setTextColor(Color.parseColor("#FB695D"))
            mainPresenter!!.showFragment(R.id.main_content)
        }

        // 寄件大厅
        val llFind = findViewById<RelativeLayout>(R.id.rl_find)
        llFind.onClick {

            // 判断是否定位成功
            val lat = InfoUtils.getLat()
            // Readiness is judged from the values saved in InfoUtils, not from the
            // latitude/longtitude fields. Both must be non-empty, or the toast below is shown and
            // the current tab stays selected.
            if (lat.isNotEmpty()) {
                // This local shadows the field of the same name and is only tested for emptiness.
                val longtitude = InfoUtils.getLng()
                if (longtitude.isNotEmpty()) {
                    flag = false
                    clean()
                    val ivFind = findViewById<ImageView>(R.id.iv_find)
                    ivFind.setImageResource(R.mipmap.iv_find_check)
                    val tvFind = findViewById<TextView>(R.id.tv_find)
                    tvFind.setTextColor(Color.parseColor("#FB695D"))
                    mainPresenter!!.showFragment(R.id.main_content_find)
                    // Returning here skips the "not located yet" toast.
                    return@onClick
                }
            }
            toast("定位还未成功、请稍后")

        }

        // 消息板块
        val llMessage = findViewById<RelativeLayout>(R.id.rl_message)
        llMessage.onClick {
            // flag is set before the fragment is shown, so event 32 cannot relight the dot that
            // this handler hides.
            flag = true
            clean()
            val ivRadio = findViewById<ImageView>(R.id.iv_radio)
            ivRadio.visibility = View.INVISIBLE
            val ivMessage = findViewById<ImageView>(R.id.iv_message_icon)
            ivMessage.setImageResource(R.mipmap.iv_sale_check)
            val tvMessage = findViewById<TextView>(R.id.tv_message)
            tvMessage.setTextColor(Color.parseColor("#FB695D"))
            mainPresenter!!.showFragment(R.id.main_content_message)

        }

        // 我的模块
        val llMe = findViewById<RelativeLayout>(R.id.rl_me)
        llMe.onClick {
            clean()
            flag = false
            val ivMe = findViewById<ImageView>(R.id.iv_me)
            ivMe.setImageResource(R.mipmap.iv_me_check)
            val tvMe = findViewById<TextView>(R.id.tv_me)
            tvMe.setTextColor(Color.parseColor("#FB695D"))
            mainPresenter!!.showFragment(R.id.main_content_mine)
        }

        // 配置自动适配
        val activity = this
        AutoSize.autoConvertDensityOfGlobal(activity)

        // sig广告
        // SDK初始化
        val options = WindAdOptions("YOUR_SIGMOB_APP_ID", "YOUR_SIGMOB_APP_KEY")
        WindAds.sharedAds().startWithOptions(activity, options)
        // 申请广告所需权限
        WindAds.requestPermission(activity)


    }

    /**
     * The listener calls startHome from both onNext and onError, so the startup chain runs once
     * per delivered response or error. Here the third ProgressSubscriber argument is true; the
     * other requests in this class pass false.
     */
    private fun getServiceTime() {
        val subscriber = ProgressSubscriber(getContext(), object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>> {
            override fun onNext(t: BaseModel<JsonObject>?) {
                // Only the offset save depends on isSuccess. JPush login, user info, the home
                // fragment and the version check run for any delivered response. onError runs them
                // too, so they also happen after a failed request.
                if (t!!.isSuccess) {
                    val timeJo = JSONObject(t.data.toString())
                    val timeStamp = timeJo.getString("timeStamp")
                    // Saves the server-minus-device offset in milliseconds as a string. For
                    // example, a server timeStamp of 1000500 against a device clock of 1000000
                    // saves "500". toLong throws NumberFormatException for text that is not an
                    // integer.
                    SharedPreferencesUtil.commenSave("timeStamp", (timeStamp.toLong() - System.currentTimeMillis()).toString())
                }
                startHome()
            }
            override fun onError(throwable: Throwable?) {
                startHome()
            }
        }, true)
        HttpMethods.getInstance().homeTime(subscriber)
    }

    /**
     * What follows the server-time request, whether it succeeded or failed.
     */
    private fun startHome() {
        // 登录状态下才去连接极光
        if (InfoUtils.isLogin()) {
            // The alias is the user ID from InfoUtils, so it is set only for a logged-in user.
            // getUserInfo below runs either way.
            loginJPush()
        }
        getUserInfo()
        // 显示首页Fragment
        mainPresenter!!.showFragment(R.id.main_content)

        // 检查版本
        checkVersion()
    }

    // 传进需要加载的广告实体类
    fun loadAd(advertising: Advertising) {

        // "1" uses RewardVideoAD, "2" uses WindRewardedVideoAd and "3" uses TTAdNative. Any other
        // value, including null, matches no branch and loads nothing. An exception from any branch
        // is logged with the source and swallowed, so the caller never sees it.
        try {
            when (advertising.advertisingSource) {
                "1" -> // 1 腾讯
                    {
                    if (mRewardedVideoAd == null) {
                        // The position is fixed when the object is created. Later source "1" calls
                        // reload this same instance with its first position.
                        mRewardedVideoAd = RewardVideoAD(this, "YOUR_GDT_APP_ID", advertising.advertisingPosition, this)
                    }
                    // The result arrives in onADLoad or in onError(AdError).
                    mRewardedVideoAd!!.loadAD()
                }
                "2" -> // 2 sigmob
                    initSigAd(advertising)
                "3" -> // 3 头条穿山甲
                    {
                        // A null position throws at !!, and the catch below logs it.
                        initTTVideoBanner(advertising.advertisingPosition!!)
                    }
            }
        } catch (e: Exception) {
            MyLog.i("抓住广告异常,异常状态值为" + advertising.advertisingSource)
            e.printStackTrace()
        }
    }


    // 获取用户信息
    private fun getUserInfo() {

        // On success the VIP fields are saved to InfoUtils. A failed reply or an error leaves
        // earlier saved values as they were.
        val subscriber = ProgressSubscriber(getContext(), object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
            override fun onNext(t: BaseModel<User>?) {
                if (t!!.isSuccess) {
                    // 会员类型
                    InfoUtils.saveVipType(t.data.vipStatus)
                    // 会员到期时间
                    InfoUtils.saveVipDueDate(t.data.vipDueDate)
                    // 会员等级
                    InfoUtils.saveVipLevel(t.data.userLevel)

                    // 会员的优惠券数
                    InfoUtils.saveVipCouponNum(t.data.canHaveingCouponNum)
                    // 保存高级会员的id
                    InfoUtils.saveHighVipId(t.data.agentInfo.userId)
                    // 保存高级会员的姓名
                    InfoUtils.saveHighVipName(t.data.agentInfo.userName)
                    // 保存高级会员的头像
                    InfoUtils.saveHighVipHeadimg(t.data.agentInfo.userHeadimg)

                }

            }

            override fun onError(throwable: Throwable?) {
            }
        },false)
        // The request is made for InfoUtils.getID() even when no user is logged in, because
        // startHome always calls this method.
        HttpMethods.getInstance().vipUserInfo(InfoUtils.getID(), subscriber)
    }

    /**
     * These are filled by a successful clickAd. addGold sends recordId, and the other two are only
     * shown in MiGoldFragment. They keep the last clicked ad's values until the next successful
     * clickAd.
     */
    private var recordId = ""
    private var recordFee = ""
    private var basicGoldNum = ""

    /**
     * Each SDK's completion path calls this: a complete Sig close, the TT onVideoComplete and the
     * RewardVideoAD onVideoComplete. It claims the record from the latest clickAd.
     */
    private fun addGold() {
        val subscriber = ProgressSubscriber(getContext(), object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
            override fun onNext(t: BaseModel<Wallet>?) {
                if (t!!.isSuccess) {
                    val miGoldFragment = MiGoldFragment()
                    val bundle = Bundle()
                    bundle.putString("basicGoldNum", basicGoldNum)
                    bundle.putString("recordFee", recordFee)

                    miGoldFragment.arguments = bundle
                    miGoldFragment.show(supportFragmentManager, "miGoldFragment")

                    // 刷新广告内容
                    val homeFragment = mainPresenter!!.getFragment(R.id.main_content) as HomeFragment
                    homeFragment.changeAd()

                } else {
                    // A failed claim shows only the server's msg; no fragment opens and the ad is
                    // not refreshed.
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        }, false)
        val map = HashMap<String, String>()
        map["recordId"] = recordId
        HttpMethods.getInstance().clickMiGold(map, subscriber)

    }

    /**
     * Serves source "1" only, and does nothing until onADLoad has set adLoaded. An ad that was
     * already shown, or is within one second of expiring, is reloaded instead of shown. The reload
     * reports back through onADLoad or onError(AdError).
     */
    fun showRewardedVideoAd() {

        if (adLoaded) {

            if (mRewardedVideoAd != null) {
                if (!mRewardedVideoAd!!.hasShown()) {
                    // 给过期时间留出1秒余量，避免展示即将过期的广告
                    val delta = 1000
                    // Example: with expireTimestamp 50000 the ad can be shown while
                    // elapsedRealtime is below 49000. From 49000 on it is reloaded instead.
                    if (android.os.SystemClock.elapsedRealtime() < mRewardedVideoAd!!.expireTimestamp - delta) {
                        mRewardedVideoAd!!.showAD()
                    } else {
                        toast("激励视频广告已过期，请再次请求广告后进行广告展示！")
                        // 过期重新加载一次
                        mRewardedVideoAd!!.loadAD()
                    }
                } else {
                    toast("此条广告已经展示过，请再次请求广告后进行广告展示！")
                    mRewardedVideoAd!!.loadAD()
                }

            }

        }
    }

    /**
     * Two steps. First the click is sent to the server with recordType "2". Only if that reply
     * succeeds are the record fields stored, the VideoFragment dismissed and the same source's
     * loaded ad shown. A null source or position throws at !! while the map is built, before any
     * request is sent.
     */
    fun clickAd(advertisingSource: String?, advertisingPosition: String?, videoFragment: VideoFragment) {

        // 点击广告
        val subscriber = ProgressSubscriber(getContext(), object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<Wallet>?) {
                if (t!!.isSuccess) {

                    recordId = t.data.recordId
                    basicGoldNum = t.data.basicGoldNum
                    recordFee = t.data.recordFee
                    videoFragment.dismiss()
                    // A source other than "1", "2" or "3" stores the record but shows no ad.
                    when (advertisingSource) {
                        "1" -> // 1 腾讯
                        {
                            MyLog.i("点击腾讯视频")
                            showRewardedVideoAd()
                        }
                        "2" -> // 2 sigmob
                        {
                            MyLog.i("点击Sig视频")
                            showSigRewardedVideoAd()
                        }
                        "3" -> // 3 头条穿山甲
                        {
                            MyLog.i("点击头条视频")
                            showTTRewardVideo()
                        }
                    }
                    MyLog.i("得到的record=" + recordId)
                } else {
                    toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        }, false)
        val map = HashMap<String, String>()
        map["advertisingSource"] = advertisingSource!!
        map["advertisingPosition"] = advertisingPosition!!
        map["recordType"] = "2"
        HttpMethods.getInstance().getMiGold(map, subscriber)
    }

    /**
     * initSigAd sets this. Its retries and showSigRewardedVideoAd reuse it. If it is still null
     * when showing, the !! throws inside the try below, and the exception is only logged.
     */
    private var windRewardAdRequest: WindRewardAdRequest? = null

    private fun showSigRewardedVideoAd() {
        //获取激励视频广告单例
        val ad = WindRewardedVideoAd.sharedInstance()
        try {
            // A placement that is not ready is only logged; nothing is reloaded here.
            if (ad.isReady(windRewardAdRequest!!.placementId))
                ad.show(this, windRewardAdRequest!!)
            else
                MyLog.e("Ad not Ready [ " + windRewardAdRequest!!.placementId + ']')


        } catch (e: Exception) {
            e.printStackTrace()
            MyLog.e("Exception error" + e.message)
        }
    }


    /**
     * Works on the shared WindRewardedVideoAd instance. Each call builds a new request from the
     * Advertising's position and the user ID, and starts the load before the listener object below
     * is attached.
     */
    private fun initSigAd(advertising: Advertising) {
        val windRewardedVideoAd:WindRewardedVideoAd = WindRewardedVideoAd.sharedInstance()

        windRewardAdRequest = WindRewardAdRequest(advertising.advertisingPosition, InfoUtils.getID(),null)

        // 请求广告
        windRewardedVideoAd.loadAd(this, windRewardAdRequest)

        //视频数据请求/播放等事件回调
        windRewardedVideoAd.setWindRewardedVideoAdListener(object :WindRewardedVideoAdListener {
            // 广告数据预加载成功
            override fun onVideoAdPreLoadSuccess(placementId: String?) {
                MyLog.i("Sig激励视频广告数据返回成功")
            }

            // 数据请求失败
            override fun onVideoAdPreLoadFail(placementId: String?) {

                MyLog.i("Sig激励视频广告数据返回失败")

                // A preload failure, a load error and a play error all decrement the same
                // sigAdCount. Three such events, in any mix, stop the retries.
                sigAdCount--
                if (sigAdCount > 0) {
                    val homeFragment = mainPresenter!!.getFragment(R.id.main_content) as HomeFragment
                    // The home fragment is told false before each retry. Once the count reaches 0
                    // it is not told anything, and no load is made.
                    homeFragment.isShowVideo(false, null)
                    windRewardedVideoAd.loadAd(this@MainActivity, windRewardAdRequest)
                }

            }

            // 广告加载成功
            override fun onVideoAdLoadSuccess(placementId: String?) {
                MyLog.i("Sig激励视频广告缓存加载成功")
                val homeFragment = mainPresenter!!.getFragment(R.id.main_content) as HomeFragment
                // Reports source "2", the same code loadAd and clickAd use for this SDK.
                homeFragment.isShowVideo(true, "2")
            }

            // 广告加载失败
            override fun onVideoAdLoadError(windAdError: WindAdError?, placementId: String?) {
                MyLog.i("Sig激励视频广告错误")
                sigAdCount--
                if (sigAdCount > 0) {
                        val homeFragment = mainPresenter!!.getFragment(R.id.main_content) as HomeFragment
                        homeFragment.isShowVideo(false, null)
                        windRewardedVideoAd.loadAd(this@MainActivity, windRewardAdRequest)
                }

            }

            override fun onVideoAdPlayStart(placementId: String?) {
                MyLog.i("Sig激励视频广告播放开始")
            }

            override fun onVideoAdPlayEnd(placementId: String?) {

            }

            // 广告视图关闭了
            override fun onVideoAdClosed(windRewardInfo: WindRewardInfo?, placementId: String?) {
                // Only a complete play leads to addGold. Closing early only logs.
                if (windRewardInfo!!.isComplete){
                    // 广告完整播放，可以付奖励
                    MyLog.i("Sig激励视频广告完整播放，给予奖励")
                    addGold()
                } else {
                    MyLog.i("Sig激励视频广告关闭")
                }

            }

            override fun onVideoAdClicked(placementId: String?) {
                MyLog.i("Sig激励视频广告CTA点击事件监听")
            }

            override fun onVideoAdPlayError(windAdError: WindAdError?, placementId: String?) {
                MyLog.i("Sig激励视频广告错误")
                // A play error also uses up one attempt and reloads with the same request.
                sigAdCount--
                if (sigAdCount > 0) {
                    val homeFragment = mainPresenter!!.getFragment(R.id.main_content) as HomeFragment
                    homeFragment.isShowVideo(false, null)
                    windRewardedVideoAd.loadAd(this@MainActivity, windRewardAdRequest)
                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (timeChangedReceiver != null)
            // Undoes the registration made in init.
            unregisterReceiver(timeChangedReceiver)
    }

    /**
     * The native object and AdSlot are built only when ttAdNative is null. The videoBanner of that
     * first call is therefore reused by all later calls and retries. Results arrive in
     * onRewardVideoAdLoad and onRewardVideoCached, or in onError(Int, String).
     */
    private fun initTTVideoBanner(videoBanner: String) {
        if (ttAdNative == null) {
            val adManager = TTAdSdk.getAdManager()
            adManager.requestPermissionIfNecessary(this)
            ttAdNative = adManager.createAdNative(this)
            // 创建广告请求参数AdSlot
            build = AdSlot.Builder()
                    .setCodeId(videoBanner)
                    .setSupportDeepLink(true)
                    .setRewardName("米币")
                    .setRewardAmount(1)
                    .setExpressViewAcceptedSize(500f, 500f)
                    .setUserID(InfoUtils.getID())
                    // 附加参数
                    .setMediaExtra("media_extra")
                    .setOrientation(TTAdConstant.VERTICAL)
                    .build()
        }

        // 请求激励视频广告
        ttAdNative!!.loadRewardVideoAd(build, this)
    }

    /**
     * Plays only after onRewardVideoCached. The reference is dropped after showing, so until the
     * next onRewardVideoAdLoad a second call takes the toast branch, even though mIsLoaded stays
     * true.
     */
    fun showTTRewardVideo() {
        // 确认广告已加载完成
        if (mttRewardVideoAd != null && mIsLoaded) {
            mttRewardVideoAd!!.showRewardVideoAd(this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test")
            mttRewardVideoAd = null;
        } else {
            toast("请先加载广告")
        }
    }


    /**
     * TTAdNative load failure. Unlike the Sig handlers, the home fragment is told false on every
     * failure, including the last. A retry follows only while ttAdCount stays above 0.
     */
    override fun onError(code: Int, message: String?) {
        MyLog.i("获取的错误码" + code + ",获取的错误信息" + message)
        adTTLoaded = false
        ttAdCount--
        MyLog.i("头条视频加载失败")
        // 通知首页广告加载状态
        val homeFragment = mainPresenter!!.getFragment(R.id.main_content) as HomeFragment
        homeFragment.isShowVideo(false, null)
        if (ttAdCount > 0) {
            ttAdNative!!.loadRewardVideoAd(build, this)
        }
    }

    /**
     * Ad data has arrived, but the video is not cached yet. mIsLoaded stays false until
     * onRewardVideoCached, so showTTRewardVideo cannot play it earlier.
     */
    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
        mIsLoaded = false
        mttRewardVideoAd = ad
        mttRewardVideoAd!!.setRewardAdInteractionListener(object : TTRewardVideoAd. RewardAdInteractionListener {
            override fun onAdShow() {
            }

            override fun onAdVideoBarClick() {
            }

            override fun onAdClose() {
            }

            // Completion alone triggers addGold; onRewardVerify plays no part.
            override fun onVideoComplete() {
                MyLog.i("头条视频播放完成")
                addGold()

            }

            override fun onVideoError() {

            }

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
            }

            override fun onSkippedVideo() {
            }
        })
        mttRewardVideoAd!!.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {
                mHasShowDownloadActive = false
            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                toast("下载失败，点击下载区域重新下载")
            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                toast("下载暂停，点击下载区域继续")
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
            }

            override fun onInstalled(fileName: String?, appName: String?) {
                MyLog.i("得到的文件名为" + fileName + ",得到的应用名字为" + appName)
            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                    toast("下载中，点击下载区域暂停")
                }
            }
        })
    }

    /**
     * Marks the TT ad playable and reports source "3" to the home fragment.
     */
    override fun onRewardVideoCached() {
        mIsLoaded= true
        adTTLoaded= true
        MyLog.i("头条视频加载成功")
        // 通知首页广告加载状态
        val homeFragment = mainPresenter!!.getFragment(R.id.main_content) as HomeFragment
        homeFragment.isShowVideo(true, "3")
    }

    /**
     * Time of the last back press that started the exit window; 0 means there has been none yet.
     */
    private var mExitTime: Long = 0

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first BACK event of a press, with repeatCount 0, is consumed. Held-key
            // repeats and all other keys go to super.
            if (event!!.repeatCount == 0) {
                exit()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    // 点击两次才可退出程序

    private fun exit() {
        // A second press within 2000 ms exits. For example, presses at 10000 and 11500 ms exit,
        // while presses at 10000 and 12500 ms only restart the window. System.exit(0) then ends
        // the whole process.
        if (System.currentTimeMillis() - mExitTime <= 2000) {

            finish()
            System.exit(0)
        } else {
            toast("再按一次退出米米包")
            mExitTime = System.currentTimeMillis()
        }
    }

    // 视频广告加载完成会走这个方法
    override fun onADLoad() {

        // Enables showRewardedVideoAd and reports source "1" to the home fragment.
        adLoaded= true
        MyLog.i("腾讯视频加载成功")
        // 通知首页广告加载状态
        val homeFragment = mainPresenter!!.getFragment(R.id.main_content) as HomeFragment
        homeFragment.isShowVideo(true, "1")
    }

    fun loadVideo() {
        // Shows the ad without the adLoaded, hasShown and expiry checks that showRewardedVideoAd
        // makes. loadAd with source "1" must have run first, or the !! throws.
        mRewardedVideoAd!!.showAD()
    }


    override fun onVideoCached() {
    }

    // 视频奖励发放
    override fun onReward() {
    }

    // 展示广告
    override fun onADShow() {
    }

    // 视频播放完毕
    override fun onVideoComplete() {
        MyLog.i("腾讯视频播放完成")
        // Completion of the RewardVideoAD triggers addGold; onReward does nothing.
        addGold()
    }


    // 广告点击之后会走这个方法
    override fun onADClick() {
    }

    //广告关闭会走这个方法
    override fun onADClose() {
    }

    // 广告曝光回调
    override fun onADExpose() {
    }

    // 广告加载失败会走这个方法
    override fun onError(error: AdError?) {

        // RewardVideoAD load failure. adLoaded is cleared and the home fragment is told false on
        // every failure. A retry follows only while qqAdCount stays above 0.
        adLoaded= false
        MyLog.i("腾讯视频加载失败")

        // 通知首页广告加载状态
        val homeFragment = mainPresenter!!.getFragment(R.id.main_content) as HomeFragment
        homeFragment.isShowVideo(false, null)

        qqAdCount--
        if (qqAdCount > 0) {
            // This is the instance created in loadAd, whose load produced this callback.
            mRewardedVideoAd!!.loadAD()
        }

    }


    private fun loginJPush() {
        // Registers the user ID as the JPush alias; JPushAliasCallback receives the result.
        JPushInterface.setAlias(getContext(), InfoUtils.getID(), JPushAliasCallback)
    }

    /**
     * 事件库传递事件的地方
     * @param eventCenter
     */
    override fun onEventComming(eventCenter: EventCenter<*>) {
        // Event code 32 lights the message tab's red dot unless that tab is selected. Only a click
        // on the message tab hides the dot again.
        if (eventCenter.eventCode == 32 && !flag) {
            // 红点点亮
            val ivRadio = findViewById<ImageView>(R.id.iv_radio)
            ivRadio.visibility = View.VISIBLE
        }
    }

    /**
     * Only stores the pair for the locate and send buttons; nothing is redrawn here.
     */
    fun changeLat(latitude: Double, longtitude: Double) {
        this.latitude = latitude
        this.longtitude = longtitude
    }

    /**
     * 检查信息版本
     */
    private fun checkVersion() {
        // Two separate requests share this variable. The first goes to checkVersion with
        // CheckVersionListener, which handles the update dialog. The variable is then reassigned
        // for checkAppVersion, whose reply only sets type.
        var subscriber = ProgressSubscriber(getContext(), CheckVersionListener(this), false)
        HttpMethods.getInstance().checkVersion(subscriber)

        subscriber = ProgressSubscriber(getContext(), object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>> {
            override fun onNext(t: BaseModel<JsonObject>?) {
                if (t!!.isSuccess) {
                    val jsonObject = JSONObject(t.data.toString())
                    val versionWithin = jsonObject.getString("versionWithin")
                    val status = jsonObject.getString("status")
                    val packName = Utils.packageName(MyApplication.context)
                    val packageName = packName.replace(".", "")
                    // Example: package "a.b.c" becomes "abc", so a versionWithin of "2abc" makes
                    // type equal status == "1". Any other versionWithin sets type to true.
                    type = if (versionWithin == "2$packageName") status == "1" else true
                }
            }

            override fun onError(throwable: Throwable?) {
            }
        }, false)
        HttpMethods.getInstance().checkAppVersion(subscriber)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results for request codes 10103 and 10104 are passed to MeFragment.addShare, if that
        // fragment exists.
        if (requestCode == 10103 || requestCode == 10104) {
            val meFragment = mainPresenter!!.getFragment(R.id.main_content_mine) as MeFragment?
            meFragment?.addShare(requestCode, resultCode, data)
        }
        MyLog.i(data.toString())

        val wbUtils = WBUtils.getInstance(this)
        // Every result, whatever its request code, is also passed to the WBUtils share handler,
        // which reports through the three toasts below.
        wbUtils.wbShareHandler.doResultIntent(data, object : WbShareCallback {
            override fun onWbShareSuccess() {
                // 分享成功
                toast("分享成功")
            }

            override fun onWbShareFail() {
                toast("分享失败")
            }

            override fun onWbShareCancel() {
                toast("分享取消")
            }
        })

    }

    /**
     * Resets all four tabs to their normal icons and grey #E4DCDC text. Each tab handler calls
     * this before highlighting its own tab.
     */
    private fun clean() {
        val ivHome = findViewById<ImageView>(R.id.iv_home)
        ivHome.setImageResource(R.mipmap.iv_home_normal)
        val ivFind = findViewById<ImageView>(R.id.iv_find)
        ivFind.setImageResource(R.mipmap.iv_find_normal)
        val ivMessage = findViewById<ImageView>(R.id.iv_message_icon)
        ivMessage.setImageResource(R.mipmap.iv_sale_normal)
        val ivMe = findViewById<ImageView>(R.id.iv_me)
        ivMe.setImageResource(R.mipmap.iv_me_normal)

        val tvHome = findViewById<TextView>(R.id.tv_home)
        tvHome.setTextColor(Color.parseColor("#E4DCDC"))
        val tvFind = findViewById<TextView>(R.id.tv_find)
        tvFind.setTextColor(Color.parseColor("#E4DCDC"))
        val tvMessage = findViewById<TextView>(R.id.tv_message)
        tvMessage.setTextColor(Color.parseColor("#E4DCDC"))
        val tvMe = findViewById<TextView>(R.id.tv_me)
        tvMe.setTextColor(Color.parseColor("#E4DCDC"))
    }
}

/*
 * Shows one express banner ad from the ad SDK chosen by the intent's advertisingSource ("3" uses
 * the bytedance SDK, "1" the com.qq.e SDK) and lets the user claim a gold reward after it appears.
 * init starts the ad load and calls changeData(0), whose reply fills recordId, recordFee and
 * basicGoldNum. When the ad loads (com.qq.e) or first shows (bytedance), changeBt reveals bt_ok
 * behind a four-second countdown. Ad clicks set ttType or qqType and report changeData(1). When
 * canClick is true, a tap on bt_ok reaches addGold only after the matching click flag is set, and
 * addGold sends the stored recordId to claim the reward.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError

import kotlinx.android.synthetic.main.activity_banner_detail.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.TimerUtils

/**
 * Implements the com.qq.e listener itself, so that SDK's callbacks arrive on this activity; the
 * bytedance callbacks use anonymous listeners instead.
 */
class BannerDetailActivity : ToolsBaseActivity(), NativeExpressAD.NativeExpressADListener {

    /**
     * Empty until a changeData reply arrives; addGold sends whatever value it holds at tap time.
     */
    private var recordId = ""
    /**
     * Kept as server strings and parsed with toInt only when the reward total is shown, so a
     * non-numeric value throws at that point.
     */
    private var recordFee = ""
    private var basicGoldNum = ""
    /**
     * Cleared after the first bytedance onAdShow, so later show callbacks don't restart the
     * countdown.
     */
    private var flag = true
    private var advertisingSource = ""
    private var advertisingPosition = ""

    /**
     * Destroys the previously held ad view before replacing it, then takes only the first ad of
     * the list.
     */
    override fun onADLoaded(ads: MutableList<NativeExpressADView>?) {

        nativeExpressADView?.destroy()

        // The container may have been set to GONE by onADClosed, so it is shown again before the
        // new view is added.
        if (fl_banner.visibility != View.VISIBLE) {
            fl_banner.visibility = View.VISIBLE
        }
        if (fl_banner.childCount > 0) {
            fl_banner.removeAllViews()
        }

        nativeExpressADView = ads!![0]
        fl_banner.addView(nativeExpressADView)
        nativeExpressADView!!.render()
        // On this path the countdown starts as soon as the ad loads, while the bytedance path
        // waits for onAdShow.
        changeBt()
    }

    override fun onRenderFail(p0: NativeExpressADView?) {

    }

    override fun onADExposure(p0: NativeExpressADView?) {

    }

    /**
     * Clears and hides the container only when it still holds a view.
     */
    override fun onADClosed(adView: NativeExpressADView?) {
        if (fl_banner != null && fl_banner.childCount > 0) {
            fl_banner.removeAllViews()
            fl_banner.visibility = View.GONE
        }

    }

    override fun onADLeftApplication(p0: NativeExpressADView?) {

    }

    /**
     * Unlike the bytedance click handler, this reports the click without checking the canClick
     * extra.
     */
    override fun onADClicked(p0: NativeExpressADView?) {
        qqType = true
        changeData(1)
    }

    override fun onADCloseOverlay(p0: NativeExpressADView?) {

    }

    override fun onADOpenOverlay(p0: NativeExpressADView?) {

    }

    override fun onNoAD(p0: AdError?) {

    }

    override fun onRenderSuccess(p0: NativeExpressADView?) {

    }


    /**
     * Shows the reward as basicGoldNum times recordFee, for example "5" and "2" give "+10", then
     * locks bt_ok in grey until TimerUtils completes. Its onNext rewrites the remaining seconds,
     * and onCompleted re-enables the button in red.
     */
    private fun changeBt() {
        bt_ok.visibility = View.VISIBLE
        if (basicGoldNum.isNotEmpty() && recordFee.isNotEmpty()) {
            tv_num.text = "+${basicGoldNum.toInt() * recordFee.toInt()}"
        }
        bt_ok.text = "4秒后可领取"
        bt_ok.setTextColor(Color.parseColor("#9b9697"))
        bt_ok.setBackgroundColor(Color.parseColor("#f9f4f5"))
        bt_ok.isEnabled = false
        TimerUtils(4, 1).start(object : TimerUtils.TimeListener {
            @SuppressLint("SetTextI18n")
            override fun onNext(time: Int) {
                bt_ok.text = "${time}秒后可领取"
            }

            override fun onCompleted() {
                bt_ok.text = "领取红包"
                bt_ok.setTextColor(Color.parseColor("#ffffff"))
                bt_ok.setBackgroundColor(Color.parseColor("#f24f55"))
                bt_ok.isEnabled = true
            }
        })
    }

    /**
     * Makes the "downloading" log fire only once per activity, however many progress callbacks
     * arrive.
     */
    private var mHasShowDownloadActive = false
    /**
     * Set just before render so the render callbacks can log how long rendering took.
     */
    private var startTime = 0L
    private var nativeExpressADView: NativeExpressADView? = null
    private var mTTAd: TTNativeExpressAd? = null
    /**
     * Set by the bytedance click callback; bt_ok checks it when advertisingSource is "3".
     */
    private var ttType = false
    /**
     * Same role as ttType for source "1".
     */
    private var qqType = false

    private var soundPool: SoundPool? = null
    /**
     * Stays 0 until initSound loads the clip.
     */
    private var soundID: Int = 0

    /**
     * Banner广告展示
     */
    private fun initTTAd(advertisingPosition: String) {
        // Asks for the SDK's permissions if needed and then builds the loader; the !! throws if no
        // loader is returned.
        val mTTAdNative = TTAdSdk.getAdManager().apply {
            requestPermissionIfNecessary(this@BannerDetailActivity)
        }.createAdNative(this)!!
        // Requests a single template ad sized 680×450 dp, tagged with the user ID from InfoUtils.
        mTTAdNative.loadNativeExpressAd(
            AdSlot.Builder()
                .setCodeId(advertisingPosition) //广告位id
                .setExpressViewAcceptedSize(680f, 450f)//期望模板广告view的size,单位dp
                .setSupportDeepLink(true)
                .setAdCount(1) //请求1条广告
                .setUserID(InfoUtils.getID())
                .build(),
            object : TTAdNative.NativeExpressAdListener {

                override fun onError(code: Int, message: String?) {
                    MyLog.i("得到的错误码:${code}")
                    toast(message!!)
                }

                // On an empty reply it only shows a toast; otherwise the listeners are bound
                // before render so the render callbacks reach them.
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    if (ads == null || ads.isEmpty()) {
                        toast("广告加载失败、请重试")
                        return
                    }
                    mTTAd = ads[0]
                    bindAdListener(mTTAd!!)
                    startTime = System.currentTimeMillis()
                    mTTAd!!.render()
                }
            })
    }

    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onRenderFail(p0: View?, msg: String?, code: Int) {
                MyLog.i("render fail:${System.currentTimeMillis() - startTime}")
                toast("\"$msg code:$code\"")
            }

            override fun onAdClicked(p0: View?, type: Int) {
                MyLog.i("广告被点击")
                ttType = true
                // ttType is set on every click, but the server is told about the click only when
                // the screen was opened with canClick.
                if (intent.extras.getBoolean("canClick"))
                    changeData(1)
            }

            override fun onRenderSuccess(p0: View?, p1: Float, p2: Float) {
                MyLog.i("render suc:${System.currentTimeMillis() - startTime}")
                MyLog.i("渲染成功")
                //返回view的宽高 单位 dp
                fl_banner.removeAllViews()
                fl_banner.addView(p0)
            }

            override fun onAdShow(p0: View?, p1: Int) {
                MyLog.i("广告展示")
                if (flag) {
                    changeBt()
                    flag = false
                }
            }
        })
        // A dislike choice removes the banner but leaves bt_ok and its countdown as they are.
        bindDislike(ad, false)
        //模板广告下载监听
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {
                MyLog.i("点击开始下载")
            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                    MyLog.i("下载中，点击暂停")
                }
            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                MyLog.i("下载暂停，点击继续")
            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                MyLog.i("下载失败，点击重新下载")
            }

            override fun onInstalled(fileName: String?, appName: String?) {
                MyLog.i("安装完成，点击图片打开")
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
                MyLog.i("点击安装")
            }
        })
    }

    /**
     * 设置广告的不喜欢原因
     * 模版Banner的dislike逻辑需要自己做
     */
    private fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean) {
        ad.setDislikeCallback(this@BannerDetailActivity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onSelected(pos: Int, value: String?) {
                MyLog.i("用户点击不喜欢")
                // Only the ad view is cleared, so the claim button remains usable.
                fl_banner.removeAllViews()
            }

            override fun onCancel() {
                MyLog.i("用户点击取消")
            }

            override fun onRefuse() {
            }
        })
    }


    @SuppressLint("NewApi")
    private fun initSound() {
        // load returns the ID at once while decoding continues in the background, so a playSound
        // right after this may be silent.
        soundPool = SoundPool.Builder().build()
        soundID = soundPool!!.load(this, R.raw.money, 1)
    }

    /**
     * Scales playback to the current music volume, for example 7 of 15 gives about 0.47 on both
     * channels. A loop value of 1 repeats the clip once after the first play.
     */
    private fun playSound() {
        // 获取AudioManager引用
        val amg = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // 获取当前音乐音量
        val volumnCurrent = amg.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        // 获取系统最大音量
        val volumnMax = amg.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        // 设置音量
        val volum = volumnCurrent / volumnMax
        // 播放，循环一次
        soundPool!!.play(soundID, volum, volum, 0, 1, 1.0f)
    }

    override fun onDestroy() {
        // Resources are released in onDestroy after the base class has run.
        super.onDestroy()
        soundPool?.release()
        // The TT ad, the held ad view and the sound pool are released here.
        mTTAd?.destroy()
        nativeExpressADView?.destroy()
    }

    /**
     * Reads the required extras; the !! throws when advertisingSource or advertisingPosition is
     * missing.
     */
    override fun init() {
        iv_left.onClick { finish() }
        /** 是否可以点击 **/
        val canClick = intent.extras.getBoolean("canClick")
        advertisingSource = intent.extras.getString("advertisingSource")!!
        advertisingPosition = intent.extras.getString("advertisingPosition")!!
        // Without canClick, view_banner gets an empty click handler and the hint GIF is hidden;
        // with canClick, a guide dialog is shown first.
        if (!canClick) {
            view_banner.onClick { }
            iv_click.visibility = View.INVISIBLE
        } else {
            MiGuideFragment().show(supportFragmentManager, "miGuideFragment")
        }
        initSound()
        // The button stays hidden until changeBt runs after an ad appears; any source other than
        // "3" or "1" loads no ad, so it never appears.
        bt_ok.isEnabled = false
        bt_ok.visibility = View.GONE
        // Only exceptions thrown while starting the load are caught here; failures reported later
        // through the SDK callbacks are not.
        try {
            when (advertisingSource) {
                "3" -> initTTAd(advertisingPosition)
                "1" -> {
                    val nativeExpressAD = NativeExpressAD(
                        this,
                        ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                        "YOUR_GDT_APP_ID",
                        advertisingPosition,
                        this
                    )
                    nativeExpressAD.loadAD(1)
                }
            }
        } catch (e: Exception) {
            toast("广告数据拉取异常,请关闭页面重试")
        }
        // Reports the pre-send record whether or not the ad load started, and its reply provides
        // the recordId that addGold needs.
        changeData(0)
        // The button hides itself before each claim request so a second tap cannot resend it, and
        // addGold's onError shows it again.
        bt_ok.onClick {
            if (canClick) {
                when (advertisingSource) {
                    "3" -> {
                        if (ttType) {
                            bt_ok.visibility = View.GONE
                            addGold()
                        } else {
                            toast("广告未被点击、暂无法领取")
                        }
                    }
                    "1" -> {
                        if (qqType) {
                            bt_ok.visibility = View.GONE
                            addGold()
                        } else {
                            toast("广告未被点击、暂无法领取")
                        }
                    }
                }
            } else {
                bt_ok.visibility = View.GONE
                addGold()
            }
        }
        // Plays the animated hint image in iv_click, which stays invisible when canClick is false.
        Glide.with(this)
            .asGif()
            .load(R.mipmap.iv_banner_detail_bg)
            .into(iv_click)
    }

    /**
     * On success it plays the coin sound, opens MiGoldFragment with the stored gold values and
     * marks the result RESULT_OK. A server refusal only shows its message and keeps the button
     * hidden, and a network error brings the button back.
     */
    private fun addGold() {
        val params = HashMap<String, String>()
        params["recordId"] = recordId
        HttpMethods.getInstance().clickMiGold(
            params,
            ProgressSubscriber(
                this,
                object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
                    override fun onNext(t: BaseModel<Wallet>?) {
                        if (t!!.isSuccess) {
                            playSound()
                            val miGoldFragment = MiGoldFragment()
                            val bundle = Bundle()
                            bundle.putString("basicGoldNum", basicGoldNum)
                            bundle.putString("recordFee", recordFee)
                            miGoldFragment.arguments = bundle
                            miGoldFragment.show(supportFragmentManager, "miGoldFragment")
                            setResult(Activity.RESULT_OK)
                        } else {
                            toast(t.msg)
                        }
                    }

                    override fun onError(t: Throwable?) {
                        bt_ok.visibility = View.VISIBLE
                    }
                },
                false
            )
        )
    }

    /**
     * 0=预发送广告id，1=点击
     */
    private fun changeData(type: Int) {
        // The reply overwrites the stored reward fields, and tv_num is updated only while bt_ok is
        // not GONE, for example "3" and "4" give "+12". Request errors are ignored, so the
        // previously stored values stay in use.
        val params = HashMap<String, String>()
        params["advertisingSource"] = advertisingSource
        params["advertisingPosition"] = advertisingPosition
        params["recordType"] = type.toString()
        HttpMethods.getInstance().getMiGold(
            params,
            ProgressSubscriber(
                this,
                object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
                    @SuppressLint("SetTextI18n")
                    override fun onNext(t: BaseModel<Wallet>?) {
                        if (t!!.isSuccess) {
                            if (bt_ok.visibility != View.GONE) {
                                tv_num.text = "+${t.data.basicGoldNum.toInt() * t.data.recordFee.toInt()}"
                            }
                            basicGoldNum = t.data.basicGoldNum
                            recordId = t.data.recordId
                            recordFee = t.data.recordFee
                        } else {
                            toast(t.msg)
                        }
                    }

                    override fun onError(t: Throwable?) {
                    }
                },
                false
            )
        )
    }

    /**
     * Supplies the layout that the base class inflates.
     */
    override fun getContentLayoutId(): Int = R.layout.activity_banner_detail

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    /**
     * Reports false to the base class, and onEventComming has an empty body.
     */
    override fun isBindEventBus(): Boolean = false


}

/*
 * Shows one red packet's banner and lets the user collect it. init hides the collect button, loads
 * a sound and asks the server for the packet's details using the packetId extra from the launching
 * intent. The reply fills redPacket, shows the banner image and either starts a countdown or shows
 * the button as already collected. Pressing the enabled button sends a collect request; success
 * plays the sound, opens RobPacketFragment with the amount and share fields, and locks the button.
 * Tapping the banner opens the packet's banner URL through Utils.jumpWeb.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.SoundPool
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import kotlinx.android.synthetic.main.activity_red_packet_banner.*

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import org.jetbrains.annotations.NotNull

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.TimerUtils
import ixrovik.mimibao.utils.Utils

class RedPacketBannerActivity : ToolsBaseActivity() {
    override fun onEventComming(@NotNull eventCenter: EventCenter<*>) {
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_red_packet_banner
    }

    /**
     * Created in initSound and released in onDestroy; soundID is the handle that load returns,
     * later passed to play in playSound.
     */
    private var soundPool: SoundPool?=null
    private var soundID:Int=0

    /**
     * Set from the detail reply in initRedPacket; the collect button only becomes visible after
     * that assignment.
     */
    var  redPacket:RedPacket?=null


    override fun init() {
        // Setting the result up front means the caller gets RESULT_OK however the screen closes,
        // whether by the left icon or the back key.
        setResult(Activity.RESULT_OK)
        iv_left.onClick {
            finish()
        }
        // Kept hidden and disabled until initRedPacket's reply chooses between the countdown and
        // the collected state.
        bt_ok.isEnabled=false
        bt_ok.visibility=View.GONE
        // The sound is loaded before any collect request can be sent, giving the load time to
        // finish before playSound runs.
        initSound()
        initRedPacket()
        bt_ok.onClick {
            val map=HashMap<String,String>()
            map["packetId"]=redPacket!!.packetId
            HttpMethods.getInstance().clickRedPacket(map,ProgressSubscriber(this@RedPacketBannerActivity,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>>{
                override fun onNext(t:BaseModel<RedPacket>?) {
                    if (t!!.isSuccess){
                        playSound()
                        val robPacketFragment=RobPacketFragment()
                        val args=Bundle()
                        args.putString("collectMoney",t.data.collectMoney)
                        // The share link combines the packet id with InfoUtils.getID(), while the
                        // title and content reuse the packet's own text.
                        args.putString("shareUrl", "https://api.example/xl-interface/home/web/share?packetId=${redPacket!!.packetId}&agentId=${InfoUtils.getID()}")
                        args.putString("shareTitle",redPacket!!.packetTitle)
                        args.putString("shareContent",redPacket!!.packetContent)
                        args.putString("type","2")
                        robPacketFragment.arguments=args
                        robPacketFragment.show(supportFragmentManager,"robPacketFragment")
                        // Uses the same label, colors and disabled state as the already-collected
                        // branch in initRedPacket, so the request cannot be sent a second time
                        // from this screen.
                        bt_ok.text="已领取"
                        bt_ok.textColor=Color.parseColor("#9b9697")
                        bt_ok.backgroundColor=Color.parseColor("#f9f4f5")
                        bt_ok.isEnabled=false

                    }else{
                        toast(t.msg)
                    }
                }

                override fun onError(throwable:Throwable?) {

                }

            },false))
        }
        iv_click.onClick {
            val intent=Intent()
            intent.action="android.intent.action.VIEW"
            intent.data= Uri.parse(redPacket!!.packetBannerUrl)
            Utils.jumpWeb(intent,this@RedPacketBannerActivity)

        }

    }

    private fun initRedPacket(){
        val map=HashMap<String,String>()
        // The starting intent must carry packetId as a string extra.
        map["packetId"]=intent.extras.getString("packetId")
        HttpMethods.getInstance().redPacketDetail(map,ProgressSubscriber(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>>{
            @SuppressLint("SetTextI18n")
            override fun onNext(t:BaseModel<RedPacket>?) {
                if (t!!.isSuccess){
                    redPacket=t.data
                    // Only the first entry of imgList is shown as the banner.
                    GlideUtils.getInstance().initImage(this@RedPacketBannerActivity,redPacket!!.imgList[0],iv_click)
                    bt_ok.visibility=View.VISIBLE
                    // isCollect false leads to the countdown; true shows the collected state at
                    // once.
                    if (!t.data.isCollect){
                        changeBt()
                    }else{
                        bt_ok.text="已领取"
                        bt_ok.textColor=Color.parseColor("#9b9697")
                        bt_ok.backgroundColor=Color.parseColor("#f9f4f5")
                        bt_ok.isEnabled=false
                    }

                }else{
                    toast(t.msg)
                }
            }

            override fun onError(throwable:Throwable?) {

            }

        },false))
    }

    private fun changeBt(){
        // The button starts disabled; the listener's onNext relabels it with each time value
        // TimerUtils passes, and onCompleted switches to the active colors and enables it.
        bt_ok.text="4秒后可领取"
        bt_ok.textColor=Color.parseColor("#9b9697")
        bt_ok.backgroundColor=Color.parseColor("#f9f4f5")
        bt_ok.isEnabled=false
        // Count down 4 seconds before the packet can be collected
        TimerUtils(4,1).start(object :TimerUtils.TimeListener{
            override fun onCompleted() {
                bt_ok.text="领取红包"
                bt_ok.textColor=Color.parseColor("#ffffff")
                bt_ok.backgroundColor=Color.parseColor("#f24f55")
                bt_ok.isEnabled=true
            }

            @SuppressLint("SetTextI18n")
            override fun onNext(time: Int) {
                bt_ok.text="${time}秒后可领取"
            }

        })
    }

    @SuppressLint("NewApi")
    private fun initSound() {
        soundPool = SoundPool.Builder()
                .build()
        // SoundPool loads asynchronously, so a play call made before loading finishes may produce
        // no sound; 1 is the load priority.
        soundID = soundPool!!.load(this, R.raw.money, 1)
    }

    fun playSound() {
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()
        val volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        // Follows the music stream's level, e.g. volume 6 of a maximum of 15 gives 0.4 for both
        // channels; then come priority 0, loop 1 (the clip repeats once) and normal rate 1f.
        val volumeRatio = volumeCurrent / audioMaxVolume
        soundPool!!.play(soundID,
                volumeRatio,
                volumeRatio,
                0,
                1,
                1f)
    }

    override fun onDestroy() {
        super.onDestroy()
        soundPool?.release()
        setResult(Activity.RESULT_OK)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes the screen directly and consumes the key; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
             return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}

/*
 * Shows a red packet dialog whose title and packet id come from the fragment arguments "title" and
 * "packetId". Pressing the check button sends the id to the server. On success it plays a sound,
 * swaps the normal layout for the opened layout and shows the collected amount; otherwise it
 * toasts the server message. The SoundPool is created and its sound loaded in onStart, used by
 * playSound, and released in onDestroy.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.githang.statusbar.StatusBarCompat

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.utils.WXUtils

class TaskRedPacketFragment : DialogFragment() {

    private var inflate: View? = null//视图
    private var soundPool: SoundPool? = null //声音池
    private var soundID: Int = 0 //已加载音效的ID


    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The context is cast to Activity, so the fragment must be attached to an Activity before
        // onCreate runs.
        WXUtils.rigist(context as Activity)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature must be requested before the dialog's content is added, so this runs
        // before the layout is inflated and returned.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.fragment_task_red_packet, container)
        StatusBarCompat.setStatusBarColor(activity as Activity, Color.parseColor("#f43334"))
        return inflate

    }


    @SuppressLint("SetTextI18n")
    override fun onStart() {
        super.onStart()
        // The null check keeps the pool and its sound from being created again each time the
        // dialog is restarted.
        if (soundPool == null) initSound()
        var title = view!!.findViewById<TextView>(R.id.tv_1) //获取红包描述
        title.text = arguments?.getString("title")  //设置标题
        var check = view!!.findViewById<Button>(R.id.bt_check) //获取点击打开按钮
        check.onClick {   //点击事件
            var map = HashMap<String, String>()
            // The "packetId" argument must be present, or the !! throws when the button is
            // pressed.
            map["packetId"] = arguments?.getString("packetId")!!
            HttpMethods.getInstance().clickRedPacket(map, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>> {
                override fun onNext(t: BaseModel<RedPacket>?) {
                    if (t!!.isSuccess) {
                        playSound() //开启红包声音
                        var normalLayout = view!!.findViewById<RelativeLayout>(R.id.rl_normal)
                        normalLayout.visibility = View.GONE  //正常的视图隐藏
                        var checkLayout = view!!.findViewById<RelativeLayout>(R.id.rl_check)
                        checkLayout.visibility = View.VISIBLE  //红包的视图显示
                        var money = view!!.findViewById<TextView>(R.id.tv_money) //红包的金额
                        money.text = t.data.collectMoney //设置红包的金额
                    } else {
                        context?.toast(t.msg)
                    }
                }

                override fun onError(e: Throwable?) {
                }

            }, false))
        }

        var cancel = view!!.findViewById<Button>(R.id.bt_cancel) //关闭的按钮
        cancel.onClick {
            dismiss() // 点击事件关闭弹窗
        }

    }

    /**
     * SoundPool.Builder needs API 21, which this suppression hides from lint.
     */
    @SuppressLint("NewApi")
    private fun initSound() {
        soundPool = SoundPool.Builder().build()
        this.soundID = soundPool!!.load(context, R.raw.money, 1)
    }

    fun playSound() {
        val am = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager  //实例化AudioManager对象
        val stringMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)   //返回当前AudioManager对象的最大音量值
        val stringVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC) //返回当前AudioManager对象的音量值
        // The sound follows the music stream's current level, for example volume 5 of a maximum of
        // 15 gives about 0.33 on both channels.
        val volumnRatio = stringVolumn.toFloat() / stringMaxVolumn.toFloat()  //音量比例
        // A loop value of 1 repeats the sound once, so it plays twice, at priority 0 and normal
        // rate.
        this.soundPool!!.play(soundID, volumnRatio, volumnRatio, 0, 1, 1f)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers the case where onStart never ran and no pool was created.
        soundPool?.release() // 释放资源
    }
}

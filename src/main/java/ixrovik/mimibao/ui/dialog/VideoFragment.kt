/*
 * Reward-video dialog: onCreateView builds its view, and onStart wires cancel to dismiss and go to
 * MainActivity.clickAd along with this dialog. initData requests a reward record, keeps its id and
 * amounts in the fields, then asks MainActivity to load the video. addGold claims that record by
 * id and, on success, opens MiGoldFragment as a child dialog with the stored amounts.
 */
package ixrovik.mimibao.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.githang.statusbar.StatusBarCompat
import com.fenrebex.sdk.video.LKRewardVideo

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.MainActivity
import ixrovik.mimibao.R
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.http.ProgressSubscriber.SubscriberOnNextListener
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.ui.MiGoldFragment

/**
 * Shows a reward-video offer for the "advertisingSource" and "advertisingPosition" arguments (sent empty when
 * absent, as from the home task button). The host must be MainActivity, otherwise the button click throws.
 */
class VideoFragment : DialogFragment() {
    private var inflate: View? =null
    private var video: LKRewardVideo? = null
    /**
     * Record id from the last successful initData response; addGold sends it, so it stays empty
     * until initData has succeeded.
     */
    private var recordId=""
    /**
     * Together with basicGoldNum below, amount strings from the initData response, forwarded
     * unchanged to MiGoldFragment by addGold.
     */
    internal var recordFee = ""
    internal var basicGoldNum = ""
    override fun onAttach(context: Context?) {
        super.onAttach(context)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is created, for the
        // dialog_fragment theme to take effect.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before content is added, which DialogFragment does
        // after this method returns, so the title bar is removed here.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window
        // Lets the dialog window resize when the soft keyboard opens.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.video_fragment, container)
        // Colors the host activity's status bar, not the dialog's.
        StatusBarCompat.setStatusBarColor(activity, Color.parseColor("#f43334"))
        return inflate
    }

    override fun onStart() {
        super.onStart()
        arguments!!.getString("type")
        // Listeners are set in onStart, so they are set again each time the dialog starts, and
        // each set replaces the previous listener.
        val view1 = view!!.findViewById(R.id.view_cancel) as View
        view1.onClick {
            dismiss()
        }
        val button = view!!.findViewById(R.id.bt_go) as Button
        button.onClick {
        (context as MainActivity).clickAd(arguments!!.getString("advertisingSource", ""),arguments!!.getString("advertisingPosition", ""),this)
        }
    }
    /**
     * Sets DialogFragment's private flags by reflection and commits with state loss allowed, so
     * showing after the activity saved its state does not throw. If a field is missing, the error
     * is printed and the dialog is shown through the standard show instead.
     */
    override fun show(manager: FragmentManager, tag: String) {
        try {
            val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissed.setAccessible(true)
            // These two flags match what the standard show sets before committing, so the fragment
            // counts as shown by this call when it is later dismissed.
            dismissed.set(this@VideoFragment, false)
            val shownByMe = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shownByMe.setAccessible(true)
            shownByMe.set(this@VideoFragment, true)
            val ft = manager.beginTransaction()
            ft.add(this@VideoFragment, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Throwable) {
            (e as java.lang.Throwable).printStackTrace()
            super.show(manager, tag)
        }
    }

    private fun initData() {
        val map= HashMap<String, String>()
        // Fixed request parameters for this record type.
        map["advertisingSource"] = "2"
        map["advertisingPosition"] = "311"
        map["recordType"] = "2"
        HttpMethods.getInstance().getMiGold(map, ProgressSubscriber(context, object : SubscriberOnNextListener<BaseModel<Wallet>> {
            @SuppressLint("SetTextI18n")
            override fun onNext(baseModel: BaseModel<Wallet>?) {
                if (baseModel!!.isSuccess) {
                    // The record is stored before loadVideo so that a later addGold has the id to
                    // claim.
                    recordId=baseModel.data.recordId
                    basicGoldNum= baseModel.data.basicGoldNum
                    recordFee= baseModel.data.recordFee
                    (context as MainActivity).loadVideo()
                }else{
                    // On failure the server message is shown and no field changes.
                    context!!.toast(baseModel.msg)
                }

            }

            override fun onError(e: Throwable?) {

            }
        },false))
    }
    private fun addGold(){
        val map= HashMap<String, String>()
        map["recordId"] = recordId
        HttpMethods.getInstance().clickMiGold(map, ProgressSubscriber(context, object : SubscriberOnNextListener<BaseModel<Wallet>> {
            override fun onNext(baseModel: BaseModel<Wallet>?) {
                if (baseModel!!.isSuccess) {
                    val miGoldFragment = MiGoldFragment()
                    val bundle=Bundle()
                    bundle.putString("basicGoldNum", basicGoldNum)
                    bundle.putString("recordFee", recordFee)
                    miGoldFragment.arguments=bundle
                    // Shown through childFragmentManager, so the reward dialog belongs to this
                    // one; the listener set next closes this dialog when the reward dialog reports
                    // its dismissal.
                    miGoldFragment!!.show(childFragmentManager, "miGoldFragment")
                    miGoldFragment!!.setListener(object : MiGoldFragment.DisMissListener {
                        override fun dismiss() {
                            this@VideoFragment.dismiss()
                        }
                    })
                }else{
                    context!!.toast(baseModel.msg)
                }

            }

            override fun onError(e: Throwable?) {

            }
        },false))
    }
}

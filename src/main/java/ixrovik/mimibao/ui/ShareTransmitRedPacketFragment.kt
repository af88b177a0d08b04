/*
 * A dialog that shares a red packet link through WXUtils. onCreate registers WXUtils with the host
 * activity and sets the dialog style, and onCreateView inflates the title-less layout and tints
 * the status bar. onStart reads the share data from the arguments, starts an asynchronous Glide
 * load of headerImg into a bitmap, fills in the commission text and wires the two cancel views and
 * the two share rows. Each share row picks a URL, marks the host TransmitDetailActivity as
 * sharing, calls WXUtils.share and then dismisses the dialog. The arguments must be set before the
 * dialog is shown, because onStart dereferences them with !!.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.githang.statusbar.StatusBarCompat

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WXUtils

class ShareTransmitRedPacketFragment : DialogFragment() {

    /**
     * Root view of the dialog, assigned in onCreateView and returned to the framework.
     */
    private lateinit var inflate: View

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host context must be an Activity, or this cast throws before any view exists.
        WXUtils.rigist(context as Activity)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature has to be requested before content is added to the dialog window, so
        // this comes before the inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With ADJUST_RESIZE the dialog window shrinks when the soft keyboard opens instead of
        // being covered by it.
        dialog.window!!.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.fragment_share_transmit_red_packet, container)
        StatusBarCompat.setStatusBarColor(activity, Color.parseColor("#f43334"))
        return inflate
    }

    @SuppressLint("SetTextI18n")
    override fun onStart() {
        super.onStart()

        arguments!!.getString("type")
        val shareUrl = arguments!!.getString("shareUrl")
        val shareTitle = arguments!!.getString("shareTitle")
        val shareContent = arguments!!.getString("shareContent")
        val packetCollectMoney = arguments!!.getString("packetCollectMoney")
        val headerImg = arguments!!.getString("headerImg")
        // Set only inside the Glide callback, so it stays null until the header image has finished
        // loading.
        var imageView: Bitmap? = null
        Glide.with(context).asBitmap().load(headerImg)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                            resource: Bitmap?,
                            transition: Transition<in Bitmap>?
                    ) {
                        imageView = resource!!
                    }
                })
        // Shows packetCollectMoney inside the fixed commission formula text.
        view!!.findViewById<TextView>(R.id.tv_3).text = "您将获得佣金（佣金=" + packetCollectMoney + "x有效浏览人数）。"
        view!!.findViewById<View>(R.id.view_cancel).onClick {
            dismiss()
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_cancel).onClick {
            dismiss()
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_share_wx_circle).onClick {
            // A "packetId" argument takes priority over shareUrl, and the link is built from
            // packetId and agentId, so packetId 12 with agentId 7 ends in
            // "?packetId=12&agentId=7". A missing agentId is written into the link as the text
            // "null".
            var url = if(arguments!!.containsKey("packetId")){
                val packetId = arguments!!.getString("packetId")
                val agentId = arguments!!.getString("agentId")
                "https://server.redpacket.example/xl-interface/home/login/wechatpnwithinfo?packetId="+packetId+"&agentId=$agentId"
            } else {
                shareUrl
            }
            (context as TransmitDetailActivity).isSharing = true
            // The last argument is false here, while the rl_share_wx row passes true.
            WXUtils.share(Utils.wxShareUrl(url), shareTitle, shareContent, imageView, false)
            dismiss()
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_share_wx).onClick {
            // Same URL choice as the rl_share_wx_circle row.
            var url = if(arguments!!.containsKey("packetId")){
                val packetId = arguments!!.getString("packetId")
                val agentId = arguments!!.getString("agentId")
                "https://server.redpacket.example/xl-interface/home/login/wechatpnwithinfo?packetId="+packetId+"&agentId=$agentId"
            } else {
                shareUrl
            }
            (context as TransmitDetailActivity).isSharing = true
            WXUtils.share(Utils.wxShareUrl(url), shareTitle, shareContent, imageView, true)
            dismiss()
        }
    }

}

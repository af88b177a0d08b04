/*
 * Shows a dialog with the "collectMoney" amount followed by 元 and two buttons that share shareUrl,
 * shareTitle and shareContent with the app logo through WXUtils.share. The two buttons differ only
 * in the boolean they pass. WXUtils.rigist runs in onCreate, before onStart wires the buttons. If
 * the "type" argument is anything other than "0", both share buttons are hidden, leaving only
 * cancel.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.githang.statusbar.StatusBarCompat

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.utils.WXUtils

class RobPacketFragment : DialogFragment() {

    private var inflate: View? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The context must be an Activity, or this cast throws.
        WXUtils.rigist(context as Activity)
        setStyle(STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.fragment_rob_packet, container)
        StatusBarCompat.setStatusBarColor(activity, Color.parseColor("#f43334"))
        return inflate
    }

    @SuppressLint("SetTextI18n")
    override fun onStart() {
        super.onStart()

        val shareUrl = arguments!!.getString("shareUrl")
        val shareTitle = arguments!!.getString("shareTitle")
        val shareContent = arguments!!.getString("shareContent")
        // A missing "type" defaults to "0", so the share buttons stay visible unless the caller
        // passes another value.
        if(arguments!!.getString("type", "0") != "0"){
            view!!.findViewById<Button>(R.id.bt_wx).visibility = View.GONE
            view!!.findViewById<Button>(R.id.bt_wxCircle).visibility = View.GONE
        }

        view!!.findViewById<Button>(R.id.bt_cancel).onClick {
            dismiss()
        }

        // A value such as "5.00" displays as "5.00元", while a missing argument concatenates to
        // "null元".
        view!!.findViewById<TextView>(R.id.tv_price).text = arguments!!.getString("collectMoney")+'元'
        view!!.findViewById<Button>(R.id.bt_wx).onClick {
            // The logo is decoded again on every click, and the true here versus false below is
            // the only difference between the two share actions.
            WXUtils.share(shareUrl, shareTitle, shareContent, BitmapFactory.decodeResource(resources, R.mipmap.logo), true)
        }
        view!!.findViewById<Button>(R.id.bt_wxCircle).onClick {
            WXUtils.share(shareUrl, shareTitle, shareContent, BitmapFactory.decodeResource(resources, R.mipmap.logo), false)
        }
    }
}

/*
 * A dialog fragment that shows how many mi coins the user earned, computed as basicGoldNum times
 * recordFee from its arguments. onCreate registers WXUtils with the host activity and applies the
 * dialog style. onCreateView removes the title, sets resize input mode, inflates the layout and
 * colours the status bar. show commits the fragment allowing state loss, and onStart binds the
 * cancel button and fills in the amount texts.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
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
import androidx.fragment.app.FragmentManager

import com.githang.statusbar.StatusBarCompat

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.utils.WXUtils

class MiGoldFragment : DialogFragment() {
    interface  DisMissListener{
        fun dismiss()
    }

    private var inflate : View? = null
    /**
     * Null until setListener is called; in that case cancel only dismisses.
     */
    private var dismissListener : DisMissListener? = null
    fun setListener(listener: DisMissListener){
        dismissListener = listener
    }
    override fun onAttach(context: Context?) {
        super.onAttach(context)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the fragment's context to be an Activity.
        WXUtils.rigist(context as Activity)
        setStyle(DialogFragment.STYLE_NORMAL,R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature has to be requested before the dialog's content is set, which happens
        // after this view is returned.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.fragment_mi_gold, container)
        StatusBarCompat.setStatusBarColor(activity,Color.parseColor("#f43334"))
        return inflate
    }

    // Marks the dialog as shown via reflection so it can be committed allowing state loss
    override fun show(manager: FragmentManager, tag: String) {
        try {
            // These private field names must exist on DialogFragment. If the lookup fails, the
            // exception is printed and the dialog is shown through the standard show instead.
            val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissed.isAccessible = true
            dismissed.set(this, false)
            val shown = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shown.isAccessible = true
            shown.set(this, true)
            // The fragment is added without a container, so it appears only as a dialog; if the
            // host state is later restored, the transaction may be lost.
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (ex: Throwable) {
            (ex as java.lang.Throwable).printStackTrace()
            super.show(manager, tag)
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onStart() {
        super.onStart()
        // Binding happens in onStart, so each start replaces the click handler; the listener is
        // told only after the dialog has been dismissed.
        view!!.findViewById<Button>(R.id.bt_cancel).onClick {
            dismiss()
            dismissListener?.dismiss()
        }
        var basicGoldNum = arguments!!.getString("basicGoldNum")
        var recordFee = arguments!!.getString("recordFee")
        // Both arguments must be integer strings. For example, basicGoldNum "5" and recordFee "2"
        // give 10, which goes into tv_1's message and shows as "+10" in tv_price.
        var price = basicGoldNum.toInt() * recordFee.toInt()
        view!!.findViewById<TextView>(R.id.tv_1).text ="恭喜您获得"+ price +"米币"
        view!!.findViewById<TextView>(R.id.tv_price).text =  "+" + price

    }


}

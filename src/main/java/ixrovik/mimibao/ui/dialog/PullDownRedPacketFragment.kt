/*
 * Shows a red-packet notice dialog that reads its "type" and "cashbackMoney" strings from the
 * fragment's arguments. onCreateView inflates the layout without a title bar and turns the status
 * bar red. onStart binds the close button and fills the description and amount. Closing dismisses
 * the dialog first and then notifies the optional DisMissListener.
 */
package ixrovik.mimibao.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.githang.statusbar.StatusBarCompat
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R

class PullDownRedPacketFragment:DialogFragment() {
    private var inflate: View?=null
    private var dismissListener:DisMissListener?=null
    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    fun setListener(listener: DisMissListener) {
        this.dismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.dialog_fragment);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //软键盘弹出时调整窗口大小
        val window = dialog.window!!
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        this.inflate = inflater.inflate(R.layout.fragment_pull_down_red_packet, container)
        // The red status bar stays after dismissal, because nothing here resets it.
        StatusBarCompat.setStatusBarColor(activity, Color.parseColor("#f43334"));
        return this.inflate
    }

    override fun onStart() {
        super.onStart()
        // Here dismiss runs before the listener call, which is the reverse of MyDialogFragment's
        // button order.
        view!!.findViewById<ImageView>(R.id.iv_close).onClick {
            dismiss()
            dismissListener?.dismiss()
        }

        // The arguments Bundle must be set before showing, or the !! throws a
        // NullPointerException.
        val getString = arguments!!.getString("type")

        // Types "0" to "2" replace the description; for example, "1" shows the red packet text for
        // that source. "3" and any other value keep the layout's own text.
        when(getString){
            "0"->{
                view!!.findViewById<TextView>(R.id.tv_describe).text="恭喜您获得团队分成红包"
            }
            "1"->{
                view!!.findViewById<TextView>(R.id.tv_describe).text="恭喜您获得拼多多红包"
            }
            "2"->{
                view!!.findViewById<TextView>(R.id.tv_describe).text="恭喜您获得福利商城红包"
            }
            "3"->{
            }
        }
        // For example, "5.20" is shown as "5.20元", and a missing amount becomes "null元" through
        // Kotlin string concatenation.
        view!!.findViewById<TextView>(R.id.tv_money).text=arguments!!.getString("cashbackMoney")+"元"
    }
    interface DisMissListener{
        fun dismiss()
    }
}

/*
 * Builds a confirm dialog whose title, message, button labels and cancel-button visibility are
 * held in fields that the caller sets before showing it. onCreate applies the dialog_fragment
 * theme. onCreateView inflates the layout without a title bar, resizes for the soft keyboard and
 * turns the host activity's status bar white. onStart copies the fields into the views and binds
 * both buttons, so the setters must run before the dialog starts. Each button calls the matching
 * ClickListener method and then dismisses.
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
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.githang.statusbar.StatusBarCompat
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R

class MyDialogFragment: DialogFragment(){
    private var inflate: View?=null
    /**
     * These defaults are shown when the setters are not called; content has no default, so a null
     * message shows as empty text.
     */
    private var title="提示"
    private var content:String?=null
    private var okContent="确定"
    private var cancelContent="取消"
    private var mContext: Context?=null
    private var clickListener:ClickListener?=null
    private var isShowCancel=true
    /**
     * Both this setter and setTitle force non-null with !!, so passing null throws a
     * NullPointerException.
     */
    fun setShowCancel(IsShowCancel:Boolean?) {
        this.isShowCancel = IsShowCancel!!
    }
    fun setTitle(title: String?){
        this.title = title!!
    }
    fun setContent(content: String?) {
        this.content = content
    }

    fun setOkContent(okContent: String) {
        this.okContent = okContent
    }

    fun setCancelContent(cancelContent: String) {
        this.cancelContent = cancelContent
    }
    fun setClickListener(clickListener: ClickListener?) {
        this.clickListener = clickListener
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is DialogFragment.STYLE_NORMAL, combined with the app's dialog_fragment theme.
        setStyle(0, R.style.dialog_fragment);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature must be requested before the window's content is added, which is why
        // this comes before the inflate.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //软键盘弹出时调整窗口大小
        val window = dialog.window!!
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.dialog_fragment, container)
        // The status bar colour is changed on the host activity and is not restored when the
        // dialog closes.
        StatusBarCompat.setStatusBarColor(activity, Color.parseColor("#ffffff"));
        return inflate
    }

    override fun onStart() {
        super.onStart()
        // Visibility and texts are reapplied on every start, so setter values changed before a
        // restart are picked up.
        if (isShowCancel){
            view!!.findViewById<Button>(R.id.bt_cancel).visibility=View.VISIBLE

        }else{
            view!!.findViewById<Button>(R.id.bt_cancel).visibility=View.GONE

        }
        view!!.findViewById<TextView>(R.id.tv_title).text=title
        view!!.findViewById<TextView>(R.id.tv_content).text=content
        view!!.findViewById<Button>(R.id.bt_ok).text=okContent
        view!!.findViewById<Button>(R.id.bt_cancel).text=cancelContent

        // The listener is optional: when it is null, the button only dismisses.
        view!!.findViewById<Button>(R.id.bt_cancel).onClick {
            clickListener?.cancelClick()
            dismiss()
        }
        view!!.findViewById<Button>(R.id.bt_ok).onClick {
            clickListener?.okClick()
            dismiss()
        }
    }
    interface ClickListener{
        fun cancelClick()

        fun okClick()
    }
}

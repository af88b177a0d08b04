/*
 * Shows a cancelable dialog that lists report reasons in a RecyclerView and reacts when one is
 * tapped. The list comes from the "strings" argument when present, or otherwise from a built-in
 * list of four reasons. With a caller-supplied list, a tap dismisses the dialog and passes the
 * position to the registered ItemClickListener. With the built-in list, a tap sends the chosen
 * reason and the "packetId" argument through HttpMethods.reportRedPacket, and the dialog closes
 * only on success. Everything is wired in onStart and relies on non-null arguments, since each
 * access uses !!.
 */
package ixrovik.mimibao.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.githang.statusbar.StatusBarCompat
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket

class ReportDialogFragment : DialogFragment() {

    private var inflate: View? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside the dialog or pressing back closes it.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setCancelable(true)
        return dialog!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // This runs before the returned view becomes the dialog's content, which
        // requestWindowFeature requires.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window
        // ADJUST_RESIZE shrinks the window when the soft keyboard appears instead of letting the
        // keyboard cover the dialog.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.fragment_report, container)
        // This cast throws ClassCastException if the fragment's context is not an Activity.
        StatusBarCompat.setStatusBarColor(context as Activity, Color.parseColor("#f43334"))
        return inflate
    }

    override fun onStart() {
        super.onStart()

        // The list, adapter and listeners are rebuilt and reattached each time the dialog starts.
        val strings = ArrayList<String>()
        // The same "strings" key check later decides the click behaviour, so the list source and
        // the action always match.
        if(arguments!!.containsKey("strings")){
            strings.addAll(arguments!!.getStringArrayList("strings") as ArrayList<String>)
        }else{
            strings.add("淫秽色情")
            strings.add("人身攻击")
            strings.add("敏感信息")
            strings.add("其他")
        }

        val recyclerViewAdapter = object : CommonAdapter<String>(context, R.layout.report_item_view, strings) {
            override fun convert(holder: ViewHolder?, t: String?, position: Int) {
                holder!!.setText(R.id.tv_report, t)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = recyclerViewAdapter
        recyclerViewAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                // Returning false leaves long clicks unconsumed.
                return false
            }

            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // The dialog is dismissed before the callback runs, and the position indexes the
                // caller's own list unchanged.
                if(arguments!!.containsKey("strings")){
                    dismiss()
                    if(null != itemClickListener){
                        itemClickListener!!.onItemClick(position)
                    }
                }else{
                    // For the built-in list, the tapped position maps to its text, for example
                    // position 3 sends the fourth reason as complaintReason.
                    report(strings[position])
                }
            }

        })
        view!!.findViewById<TextView>(R.id.tv_cancel).onClick {
            dismiss()
        }
        view!!.findViewById<View>(R.id.view_cancel).onClick {
            dismiss()
        }
    }

    /**
     * This stays null until setOnItemClickListener is called, and while it is unset, taps on a
     * caller-supplied list only dismiss the dialog.
     */
    private var itemClickListener: ItemClickListener? = null
    interface ItemClickListener {
        fun onItemClick(position: Int);
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener){
        this.itemClickListener = itemClickListener
    }
    private fun report(s: String) {
        val map = HashMap<String, String>()
        // The "packetId" argument is required here, and the !! throws if it is missing.
        map["packetId"] = arguments!!.getString("packetId")!!
        map["complaintReason"] = s

        HttpMethods.getInstance().reportRedPacket(map, ProgressSubscriber<BaseModel<RedPacket>>(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>> {
            override fun onNext(t: BaseModel<RedPacket>?) {
                // On failure the server's msg is shown and the dialog stays open, so the user can
                // pick another reason.
                if (t!!.isSuccess) {
                    context!!.toast("投诉成功")
                    dismiss()
                } else {
                    context!!.toast(t!!.msg)
                }
            }

            // Errors are ignored here, so the dialog simply stays open.
            override fun onError(throwable: Throwable?) {

            }
        }, false))
    }
}

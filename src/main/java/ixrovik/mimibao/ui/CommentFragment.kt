/*
 * A dialog fragment collects comment text and submits it either as a reply to an existing comment
 * or as a new comment on a packet. onCreate sets the dialog style, and onCreateView drops the
 * title, resizes for the soft keyboard, inflates the layout and tints the status bar. onStart
 * focuses the input, opens the keyboard and wires the top view to dismiss and the send button to
 * post. The arguments bundle selects the mode: a non-empty userName means a reply using forumId
 * and commentId; otherwise packetId is used. On success it toasts, posts an RxBus event and
 * dismisses.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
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
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.githang.statusbar.StatusBarCompat

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.eventbus.RxBus
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Comment
import ixrovik.mimibao.mvp.model.ForumList

class CommentFragment : DialogFragment() {

    /**
     * Keeps the root view inflated in onCreateView; the rest of the code reads views through the
     * fragment's view instead.
     */
    private var inflate: View? = null


    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside the dialog or pressing back dismisses it.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before onCreateDialog builds the dialog, so it
        // belongs here.
        setStyle(STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature must be requested before the dialog gets its content view, which
        // DialogFragment sets after onCreateView returns.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Resizing shrinks the window above the keyboard so the input and send button stay
        // visible.
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.fragment_comment, container)
        // The cast requires the host context to be an Activity.
        StatusBarCompat.setStatusBarColor(context as Activity, Color.parseColor("#f43334"))
        return inflate
    }

    @SuppressLint("SetTextI18n")
    public override fun onStart() {
        super.onStart()
        view!!.findViewById<EditText>(R.id.et_comment).setFocusable(true)
        view!!.findViewById<EditText>(R.id.et_comment).setFocusableInTouchMode(true)
        view!!.findViewById<EditText>(R.id.et_comment).requestFocus()
        // The empty default means a missing userName selects new-comment mode.
        val userName = arguments!!.getString("userName", "")
        if (userName.length > 0){
            // The hint becomes the reply prefix, the target's name and an ellipsis.
            view!!.findViewById<EditText>(R.id.et_comment).setHint("回复$userName...")
        }
        val imm = view!!.findViewById<EditText>(R.id.et_comment).getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flag of 1 equals SHOW_IMPLICIT, so the keyboard is shown without being forced.
        imm.showSoftInput(view!!.findViewById<EditText>(R.id.et_comment), 1)
        view!!.findViewById<View>(R.id.view_top).onClick {
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.tv_send).onClick {
            // A user name means a reply to an existing comment; otherwise a new comment is posted
            if (userName.length > 0){
                // Only zero length is rejected, so text made of spaces is still sent.
                if (view!!.findViewById<EditText>(R.id.et_comment).getText().length == 0){
                    context!!.toast("评论内容不能为空")
                    return@onClick
                }
                val map = HashMap<String, String>()
                map["forumId"] = arguments!!.getString("forumId")
                // The commentId argument is sent as reCommentId to tie the reply to that comment.
                map["reCommentId"] = arguments!!.getString("commentId")
                map["comment"] = view!!.findViewById<EditText>(R.id.et_comment).getText().toString()
                HttpMethods.getInstance().commentForum(map, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Comment>> {
                    override fun onNext(t: BaseModel<Comment>?) {
                        if (t!!.isSuccess) {
                            context!!.toast("回复成功")
                            // An EventCenter with code 2 goes to the default RxBus so subscribers
                            // for that code can react before the dialog closes.
                            RxBus.getDefault().post(EventCenter<Any>(2))
                            dismiss()
                        } else {
                            // On failure the server message is shown and the dialog stays open for
                            // another try.
                            context!!.toast(t.msg)
                        }
                    }

                    // Errors take no action here, so the dialog stays open with the text intact.
                    override fun onError(e: Throwable?) {

                    }
                }, false))
            }else{
                if (view!!.findViewById<EditText>(R.id.et_comment).getText().length == 0){
                    context!!.toast("评论内容不能为空")
                    return@onClick
                }
                val map = HashMap<String, String>()
                // A new comment is keyed by packetId, with the text under forumNews.
                map["packetId"] = arguments!!.getString("packetId")
                map["forumNews"] = view!!.findViewById<EditText>(R.id.et_comment).getText().toString()
                HttpMethods.getInstance().sendForum(map, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<ForumList.Forum>> {
                    override fun onNext(t: BaseModel<ForumList.Forum>?) {
                        // Only isSuccess is checked; the returned Forum is not used.
                        if (t!!.isSuccess) {
                            context!!.toast("评论成功")
                            RxBus.getDefault().post(EventCenter<Any>(2))
                            dismiss()
                        } else {
                            context!!.toast(t.msg)
                        }
                    }

                    override fun onError(e: Throwable?) {

                    }

                }, false))
            }
        }
    }

}

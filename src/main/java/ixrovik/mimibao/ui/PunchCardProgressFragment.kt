/*
 * Shows a punch card's progress in a dialog: one bar and label compare the show count with its
 * target, and another compares the click count with its target. onCreate sets the dialog style,
 * and onCreateView strips the title and tints the status bar. The PunchCard comes from the
 * "punchCard" argument and is read in onStart. Cancel only closes the dialog, while OK also
 * finishes the host activity.
 */
package ixrovik.mimibao.ui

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
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.githang.statusbar.StatusBarCompat

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.mvp.model.PunchCard

class PunchCardProgressFragment : DialogFragment() {
    private var inflate: View? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requesting no title must happen before the dialog gets its content, which DialogFragment
        // sets after onCreateView returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.fragment_punch_card_progress, container)
        StatusBarCompat.setStatusBarColor(activity, Color.parseColor("#f43334"))
        return inflate
    }

    @SuppressLint("SetTextI18n")
    override fun onStart() {
        super.onStart()


        // The caller must supply a PunchCard under "punchCard", or the non-null assertion or the
        // cast throws.
        val card = arguments!!.getSerializable("punchCard") as PunchCard
        val cd:PunchCard = card
        // The counts are strings turned into ints, so a non-numeric value throws. For example,
        // showNum "3" and ctrShowNum "10" give a bar with max 10 and progress 3, labelled "3/10".
        view!!.find<ProgressBar>(R.id.pb_1).max = cd.ctrShowNum.toInt()
        view!!.find<ProgressBar>(R.id.pb_1).setProgress(cd.showNum.toInt())
        view!!.find<ProgressBar>(R.id.pb_2).max = cd.ctrClickNum.toInt()
        view!!.find<ProgressBar>(R.id.pb_2).setProgress(cd.clickNum.toInt())
        view!!.find<TextView>(R.id.tv_pb_1).text = cd.showNum + "/" + cd.ctrShowNum
        view!!.find<TextView>(R.id.tv_pb_2).text = cd.clickNum + "/" + cd.ctrClickNum

        view!!.find<Button>(R.id.bt_cancel).onClick{
            dismiss()
        }

        view!!.find<Button>(R.id.bt_ok).onClick{
            dismiss()
            // The host must be a PunchCardActivity, or this cast throws.
            val context = context as PunchCardActivity
            context.finish()
        }
    }
}

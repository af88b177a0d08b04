/*
 * Shows a dialog for picking an age range on two wheels. The left wheel lists 18 to 59, and the
 * right wheel lists the ages from one above the left choice up to 60. The right wheel is rebuilt
 * whenever the left wheel changes. OK hands both selected strings to the hosting activity's
 * chooseAge and closes the dialog, while three other controls only close it. leftAge and rightAge
 * back the wheel adapters, and the wheel positions index straight into them.
 */
package ixrovik.mimibao.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.githang.statusbar.StatusBarCompat
import kotlinx.android.synthetic.main.fragment_choose_age.view.*
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R
import ixrovik.mimibao.widget.wheel.AgeWheelAdapter
import ixrovik.mimibao.widget.wheel.OnWheelChangedListener
import ixrovik.mimibao.widget.wheel.WheelView

/**
 * 年龄选择
 */
class ChooseAgeFragment : DialogFragment() {
    private var inflate: View? = null
    /**
     * Backs the left wheel's adapter, so a left-wheel position read on OK is an index into this
     * list.
     */
    private var leftAge = ArrayList<String>()
    /**
     * Refilled in place on every left-wheel change, and the same list object is passed to each new
     * right-wheel adapter.
     */
    private var rightAge = ArrayList<String>()
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.fragment_choose_age, container)
        StatusBarCompat.setStatusBarColor(getActivity() as Activity?, Color.parseColor("#f43334"))
        return inflate
    }

    override fun onStart() {
        super.onStart()

        // Left holds 18..59 (42 items) and right starts as 19..60, because initRight adds one to
        // its start. Left stops at 59 so that the right wheel always has at least the item 60.
        initLeft(18, 59)
        initRight(18, 60)
        view!!.findViewById<WheelView>(R.id.wheelViewLeftAge)!!.addChangingListener(object : OnWheelChangedListener {

            override fun onChanged(view: WheelView, oldValue: Int, newValue: Int) {
                // Picking left item 5 ("23") rebuilds the right wheel as 24..60 and puts it back
                // on its first item.
                initRight(Integer.parseInt(leftAge[newValue]), 60)
            }

        })

        inflate!!.textView.onClick {
            dismiss()
        }
        view!!.tv_cancel.onClick {
            dismiss()
        }
        view!!.view_cancel.onClick {
            dismiss()
        }
        view!!.tv_ok.onClick {
            // The dialog must be shown from a SendRedPageActivity; any other host makes this cast
            // throw.
            val activity = context as SendRedPageActivity
            val s = leftAge[view!!.findViewById<WheelView>(R.id.wheelViewLeftAge)!!.currentItem]
            val o = rightAge[view!!.findViewById<WheelView>(R.id.wheelViewRightAge)!!.currentItem]
            activity.chooseAge(
                s, o
            )
            dismiss()
        }

    }

    /**
     * Shows start+1..end inclusive and moves to item 0, so the selected index always falls inside
     * the newly filled list.
     */
    private fun initRight(start: Int, end: Int) {
        val initData = initData(start + 1, end, false)
        view!!.findViewById<WheelView>(R.id.wheelViewRightAge).setViewAdapter(AgeWheelAdapter(context, initData))
        view!!.findViewById<WheelView>(R.id.wheelViewRightAge).setCurrentItem(0)
        view!!.findViewById<WheelView>(R.id.wheelViewRightAge).setVisibleItems(7)
    }


    /**
     * Clears the list chosen by isLeft and fills it with every integer from start to end
     * inclusive, as strings. It returns that same list object, and if start is greater than end
     * the list ends up empty.
     */
    private fun initData(start: Int, end: Int, isLeft: Boolean): java.util.ArrayList<String> {
        if (isLeft) {
            leftAge.clear()
            var i = start
            while (i <= end) {
                leftAge.add(i.toString())
                i++
            }
        } else {
            rightAge.clear()
            var i = start
            while (i <= end) {
                rightAge.add(i.toString())
                i++
            }
        }
        return if (isLeft) {
            leftAge
        } else {
            rightAge
        }
    }

    /**
     * Shows start..end inclusive on the left wheel and selects its first item.
     */
    private fun initLeft(start: Int, end: Int) {
        val initData = initData(start, end, true)
        view!!.findViewById<WheelView>(R.id.wheelViewLeftAge).setViewAdapter(AgeWheelAdapter(context, initData))
        view!!.findViewById<WheelView>(R.id.wheelViewLeftAge).setCurrentItem(0)
        view!!.findViewById<WheelView>(R.id.wheelViewLeftAge).setVisibleItems(7)
    }
}

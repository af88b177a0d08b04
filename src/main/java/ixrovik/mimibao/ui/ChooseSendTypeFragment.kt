/*
 * A send-type dialog offers a close icon and two rows, each opening SendRedPageActivity with the
 * same location extras taken from the fragment arguments. The only difference between the rows is
 * the isRedPacket flag, true for the first and false for the second. Unlike the close icon, the
 * rows leave the dialog open after starting the activity.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.githang.statusbar.StatusBarCompat
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R
import ixrovik.mimibao.utils.BlurBuilder

class ChooseSendTypeFragment : DialogFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }
    private var inflate: View?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL,R.style.dialog_fragment)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.activity_choose_send_type, container)
        StatusBarCompat.setStatusBarColor(activity,Color.parseColor("#f43334"))
        return inflate
    }
    /**
     * Replaces the iv_bg image with the bitmap BlurBuilder.blur produces from that same view, but
     * only makes it visible when BlurBuilder.isBlurFlag reports true.
     */
    private fun applyBlur(){
        view!!.findViewById<ImageView>(R.id.iv_bg).setImageBitmap(BlurBuilder.blur(view!!.findViewById<ImageView>(R.id.iv_bg)))
        if (BlurBuilder.isBlurFlag()){
            view!!.findViewById<ImageView>(R.id.iv_bg).visibility= View.VISIBLE
        }
    }
    override fun onStart() {
        super.onStart()
        view!!.findViewById<ImageView>(R.id.iv_close).onClick {
            dismiss()
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_1).onClick {
            val intent = Intent(context, SendRedPageActivity::class.java)//跳到选红包
            val bundle = Bundle()
           bundle.putBoolean("isRedPacket",true)
            // Latitude and longitude are passed through unchanged under the exact keys read from
            // the arguments, including the "longtitude" spelling; a missing argument is forwarded
            // as null.
            bundle.putString("latitude",arguments!!.getString("latitude"))
            bundle.putString("longtitude",arguments!!.getString("longtitude"))
            intent.putExtras(bundle)
            // The safe call means that if the fragment has no context, nothing is started and the
            // tap is silently ignored.
            this@ChooseSendTypeFragment.context?.startActivity(intent)

        }
        view!!.findViewById<RelativeLayout>(R.id.rl_2).onClick {
            val intent = Intent(context, SendRedPageActivity::class.java)
            val bundle = Bundle()
            // Same bundle as the first row except isRedPacket is false, which is the only signal
            // the target activity gets about which row was chosen.
            bundle.putBoolean("isRedPacket",false)
            bundle.putString("latitude",arguments!!.getString("latitude"))
            bundle.putString("longtitude",arguments!!.getString("longtitude"))
            intent.putExtras(bundle)
            this@ChooseSendTypeFragment.context?.startActivity(intent)
        }
    }

}

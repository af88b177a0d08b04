/*
 * A payment-method dialog lets the user pick WeChat ("1") or Alipay ("2") by tapping one of two
 * rows, and tracks the choice in a single field. On confirm it copies account details and optional
 * task data from the fragment arguments into an Intent, opens BindPayModeActivity, and closes.
 * Click handlers are wired in onStart, after onCreateView has inflated the layout, so the view
 * lookups there find their widgets.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.githang.statusbar.StatusBarCompat
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R

class ChoosePayFragment :DialogFragment(){
    private var inflate: View?=null
    /**
     * Only "1" and "2" are ever assigned, and confirm treats anything but "1" as Alipay; the
     * default means pressing OK without tapping a row takes the WeChat path.
     */
    private var type="1"
    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects the dialog if called before it is created, which is why it sits in
        // onCreate rather than onCreateView.
        setStyle(STYLE_NORMAL,R.style.dialog_fragment)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requestWindowFeature must run before the dialog's content is set, which happens after
        // this method returns the view.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.fragment_choose_pay, container)
        StatusBarCompat.setStatusBarColor(activity,Color.parseColor("#f43334"))
        return inflate
    }

    override fun onStart() {
        super.onStart()
        //微信支付的点击事件
        view!!.findViewById<RelativeLayout>(R.id.rl_wechat).onClick {
            //更换checkBox图标的状态
            type="1"
            // Both icons are reset on every tap so exactly one row shows as checked, matching the
            // value in type.
            view!!.findViewById<ImageView>(R.id.iv_wxchat_check)
                    .setImageResource(R.mipmap.iv_to_pay_check)
            view!!.findViewById<ImageView>(R.id.iv_ali_check)
                    .setImageResource(R.mipmap.iv_to_pay_normal)
        }
        //支付宝的点击事件
        view!!.findViewById<RelativeLayout>(R.id.rl_ali).onClick {
            //更换checkBox图标的状态
            type="2"
            view!!.findViewById<ImageView>(R.id.iv_ali_check)
                    .setImageResource(R.mipmap.iv_to_pay_check)
            view!!.findViewById<ImageView>(R.id.iv_wxchat_check)
                    .setImageResource(R.mipmap.iv_to_pay_normal)
        }
        //取消按钮的点击事件
        view!!.findViewById<Button>(R.id.bt_cancel).onClick {
            dismiss()
        }
        //确认按钮的点击事件
        view!!.findViewById<Button>(R.id.bt_ok).onClick {
            val intent =Intent()
            // For example, with type "2" the Intent gets isWX=false plus userAliAcount and
            // userAliName, and no userAppName; getString yields null for any argument key the
            // caller omitted.
            if (type=="1"){
                //传微信类型，和用户昵称到绑定页面去
                intent.putExtra("isWX",true)
                intent.putExtra("userAppName",arguments!!.getString("userAppName"))
            }else{
                intent.putExtra("isWX",false)
                intent.putExtra("userAliAcount",arguments!!.getString("userAliAcount"))
                intent.putExtra("userAliName",arguments!!.getString("userAliName"))
            }
            //是否有任务ID
            if (arguments!!.containsKey("taskId")){
                // taskId and cashingMoney travel together and are only sent when a taskId key
                // exists, while walletBalance is always sent.
                intent.putExtra("taskId",arguments!!.getString("taskId"))
                intent.putExtra("cashingMoney",arguments!!.getString("cashingMoney"))
            }
            intent.putExtra("walletBalance",arguments!!.getString("walletBalance"))
            //发送数据给绑定
            intent.setClass(context,BindPayModeActivity::class.java)
            startActivity(intent)
            // Dismissing after startActivity removes the dialog so it is not shown again when the
            // user returns from the binding screen.
            dismiss()
        }
    }

}

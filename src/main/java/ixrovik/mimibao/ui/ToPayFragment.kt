/*
 * Shows a payment chooser dialog with three options (wallet, WeChat and Alipay) and then runs the
 * chosen payment for an order number. Tapping a row stores the choice in the shared type field as
 * "0", "1" or "2" and moves the check mark to that row. OK does not pay by itself: it asks the
 * host SendRedPageActivity to submit the order. Payment begins when toPay is called with an order
 * number, and the host activity is also told about the outcome. The host context must be a
 * SendRedPageActivity, because every path casts to it.
 */
package ixrovik.mimibao.ui

import android.Manifest
import android.content.Context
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
import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions.RxPermissions
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.json.JSONObject
import rx.Observer
import ixrovik.mimibao.R
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.WXUtils

/**
 * The choice of payment method lives only in this instance, so a recreated dialog falls back to
 * the wallet choice.
 */
class ToPayFragment : DialogFragment() {
    private var inflate: View? = null
    /**
     * Holds "0" (wallet), "1" (WeChat) or "2" (Alipay), and changes only when a row is tapped.
     */
    private var type = "0"

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate because the style has to be set before DialogFragment builds its
        // dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment)

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Has to come before the layout becomes the dialog's content, which is why it sits here
        // and not in onStart.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        inflate = inflater.inflate(R.layout.to_pay_fragment, container)
        // Recolors the host activity's status bar, not the dialog window.
        StatusBarCompat.setStatusBarColor(activity, Color.parseColor("#f43334"))
        return inflate
    }

    override fun onStart() {
        super.onStart()
        // Needs an arguments bundle, since the !! throws if none was set. When isBuyVip is true
        // the wallet row is hidden, but type still starts as "0".
        if (arguments!!.getBoolean("isBuyVip", false)) {
            view!!.findViewById<RelativeLayout>(R.id.rl_wallet).visibility = View.GONE
        }
        // Each row handler sets type and then shows the checked icon on its own row and the normal
        // icon on the other two, so exactly one row looks selected.
        view!!.findViewById<RelativeLayout>(R.id.rl_wallet).onClick {
            type = "0"
            view!!.findViewById<ImageView>(R.id.iv_wallet_check).setImageResource(R.mipmap.iv_to_pay_check)
            view!!.findViewById<ImageView>(R.id.iv_wxchat_check).setImageResource(R.mipmap.iv_to_pay_normal)
            view!!.findViewById<ImageView>(R.id.iv_ali_check).setImageResource(R.mipmap.iv_to_pay_normal)
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_wechat).onClick {
            type = "1"
            view!!.findViewById<ImageView>(R.id.iv_wxchat_check).setImageResource(R.mipmap.iv_to_pay_check)
            view!!.findViewById<ImageView>(R.id.iv_wallet_check).setImageResource(R.mipmap.iv_to_pay_normal)
            view!!.findViewById<ImageView>(R.id.iv_ali_check).setImageResource(R.mipmap.iv_to_pay_normal)
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_ali).onClick {
            type = "2"
            view!!.findViewById<ImageView>(R.id.iv_ali_check).setImageResource(R.mipmap.iv_to_pay_check)
            view!!.findViewById<ImageView>(R.id.iv_wallet_check).setImageResource(R.mipmap.iv_to_pay_normal)
            view!!.findViewById<ImageView>(R.id.iv_wxchat_check).setImageResource(R.mipmap.iv_to_pay_normal)
        }
        view!!.findViewById<Button>(R.id.bt_cancel).onClick {
            dismiss()
        }
        view!!.findViewById<Button>(R.id.bt_ok).onClick {
            submitPacketOrder()
        }


    }


    /**
     * Throws ClassCastException if the dialog is shown from any activity other than
     * SendRedPageActivity.
     */
    private fun submitPacketOrder() {
        (context as SendRedPageActivity).submitOrder()

    }

    /**
     * Throws on a null orderNum because of the !!. The goodsId is fixed at "1" on every path. Any
     * type other than "0", "1" or "2" falls through the when and does nothing.
     */
    fun toPay(orderNum: String?) {
        val map = HashMap<String, String>()
        map["goodsId"] = "1"
        map["orderNum"] = orderNum!!
        when (type) {
            "0" -> {
                // Wallet payment is settled by the server call alone, with no client SDK step
                // involved.
                HttpMethods
                        .getInstance()
                        .walletPay(map,
                                ProgressSubscriber(context,
                                        object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                                            override fun onNext(baseModel: BaseModel<User>?) {
                                                // On success the dialog is dismissed before the
                                                // host's paySuccess runs. On failure the server
                                                // message is shown and the dialog stays open. The
                                                // empty onError leaves network errors silent here.
                                                if (baseModel!!.isSuccess) {
                                                    dismiss()
                                                    (context as SendRedPageActivity).paySuccess(orderNum)
                                                } else {
                                                    context!!.toast(baseModel.msg)

                                                }
                                            }

                                            override fun onError(e: Throwable?) {

                                            }
                                        }
                                        , false)
                        )
            }
            "1" -> {
                (context as SendRedPageActivity).payForWx(orderNum)
                // The host is told about the WeChat order first, and then the server is asked for
                // the WeChat payment parameters.
                wxPay(orderNum)

            }
            "2" -> {
                // Alipay waits for permissions first, so nothing is sent to the server until they
                // are granted.
                checkPermissions(orderNum)

            }
        }
    }

    private fun checkPermissions(orderNum: String) {

        val rxPermissions = RxPermissions(context as SendRedPageActivity)
        // RxPermissions emits a single true only when both permissions are granted. A false result
        // shows a toast and skips the payment.
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Observer<Boolean> {
                    override fun onNext(t: Boolean?) {
                        if (t!!) {
                            aliPay(orderNum)
                        } else {
                            context!!.toast("权限被拒绝")
                        }
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                    }

                })
    }

    /**
     * Asks the server for a prepared Alipay order string, then passes it to the host's aliPay
     * along with the order number, which launches the payment.
     */
    private fun aliPay(orderNum: String) {
        val map = HashMap<String, String>()
        map["goodsId"] = "1"
        map["orderNum"] = orderNum
        HttpMethods
                .getInstance()
                .aliPay(map,
                        ProgressSubscriber(context,
                                object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                                    override fun onNext(t: BaseModel<User>?) {
                                        if (t!!.isSuccess) {
                                            (context as SendRedPageActivity).aliPay(t.data.orderString, orderNum)
                                        } else {
                                            context!!.toast(t.msg)
                                        }
                                    }

                                    override fun onError(e: Throwable?) {

                                    }

                                }, false))
    }

    private fun wxPay(orderNum: String) {
        val map = HashMap<String, String>()
        map["goodsId"] = "1"
        map["orderNum"] = orderNum
        HttpMethods
                .getInstance()
                .wxPay(map,
                        ProgressSubscriber(context,
                                object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>> {
                                    override fun onNext(t: BaseModel<JsonObject>?) {
                                        if (t!!.isSuccess) {
                                            // The Gson JsonObject is serialized and parsed again
                                            // because WXUtils.toPay takes an org.json JSONObject.
                                            WXUtils.toPay(JSONObject(t.data.toString()))
                                        } else {
                                            context!!.toast(t.msg)

                                        }
                                    }

                                    override fun onError(e: Throwable?) {

                                    }
                                }, false))

    }


}

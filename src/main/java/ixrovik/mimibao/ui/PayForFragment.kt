/*
 * Shows a payment dialog where the user picks wallet, WeChat or Alipay, then sends the payment
 * request and reports the result. The host sets the listeners and order number, and passes a
 * "type" argument, before the dialog starts. onStart reads that argument and wires the row clicks,
 * which update the shared payType field and its check icons. The OK button calls back to the
 * host's createOrder, asking for permissions first when Alipay is picked. pay() reads the type and
 * payType set during onStart, so it needs to run after onStart.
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
import ixrovik.mimibao.listener.MyOrderListener
import ixrovik.mimibao.listener.MyPayResultListener
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.WXUtils

/**
 * Requires a "type" string in its arguments; onStart throws if it is missing.
 */
class PayForFragment : DialogFragment() {
    private var myOrderListener: MyOrderListener? = null
    /**
     * Sent as "orderNum" by pay() and handed back to payFor on Alipay success; stays empty unless
     * setOrderNum is called.
     */
    private var orderNum:String =""
    /**
     * Copied from the "type" argument in onStart and sent to the server as "goodsId".
     */
    private var type:String =""
    /**
     * Holds "0" for wallet, "1" for WeChat or "2" for Alipay. It starts as wallet unless onStart
     * preselects WeChat.
     */
    private var payType:String ="0"
    private var myPayResultListener: MyPayResultListener? = null

    private var inflate: View? = null

    fun setMyOrderListener(myOrderListener: MyOrderListener) {
        this.myOrderListener = myOrderListener
    }

    fun setMyPayResuleListener(myPayResultListener: MyPayResultListener) {
        this.myPayResultListener = myPayResultListener
    }

    fun setOrderNum(orderNum:String){
        this.orderNum=orderNum
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The title feature has to be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.to_pay_fragment, container)
        StatusBarCompat.setStatusBarColor(activity!!, Color.parseColor("#f43334"))
        return inflate
    }

    override fun onStart() {
        super.onStart()
        // Both `!!` throw if the arguments or the "type" entry are absent.
        type=arguments!!.getString("type")!!
        // goods types 3 and 4 cannot be paid from the wallet, so WeChat is preselected
        if (type=="3"||type=="4"){
            view!!.findViewById<RelativeLayout>(R.id.rl_wallet).visibility=View.GONE
            payType="1"
            view!!.findViewById<ImageView>(R.id.iv_wxchat_check).setImageResource(R.mipmap.iv_to_pay_check)
            view!!.findViewById<ImageView>(R.id.iv_wallet_check).setImageResource(R.mipmap.iv_to_pay_normal)
            view!!.findViewById<ImageView>(R.id.iv_ali_check).setImageResource(R.mipmap.iv_to_pay_normal)
        }
        // Each row handler sets its own payType code and marks only its own icon as checked. This
        // keeps exactly one icon selected.
        view!!.findViewById<RelativeLayout>(R.id.rl_wallet).onClick {
            payType="0"
            view!!.findViewById<ImageView>(R.id.iv_wallet_check).setImageResource(R.mipmap.iv_to_pay_check)
            view!!.findViewById<ImageView>(R.id.iv_wxchat_check).setImageResource(R.mipmap.iv_to_pay_normal)
            view!!.findViewById<ImageView>(R.id.iv_ali_check).setImageResource(R.mipmap.iv_to_pay_normal)
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_wechat).onClick {
            payType="1"
            view!!.findViewById<ImageView>(R.id.iv_wxchat_check).setImageResource(R.mipmap.iv_to_pay_check)
            view!!.findViewById<ImageView>(R.id.iv_wallet_check).setImageResource(R.mipmap.iv_to_pay_normal)
            view!!.findViewById<ImageView>(R.id.iv_ali_check).setImageResource(R.mipmap.iv_to_pay_normal)
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_ali).onClick {
            payType="2"
            view!!.findViewById<ImageView>(R.id.iv_ali_check).setImageResource(R.mipmap.iv_to_pay_check)
            view!!.findViewById<ImageView>(R.id.iv_wallet_check).setImageResource(R.mipmap.iv_to_pay_normal)
            view!!.findViewById<ImageView>(R.id.iv_wxchat_check).setImageResource(R.mipmap.iv_to_pay_normal)
        }
        view!!.findViewById<Button>(R.id.bt_cancel).onClick {
            dismiss()
        }
        // With Alipay, createOrder runs only after the permission grant. The other methods call it
        // at once, and nothing happens if no order listener is set.
        view!!.findViewById<Button>(R.id.bt_ok).onClick {
            if (payType=="2"){
                checkPermissions()
            }else{
                if (myOrderListener!=null){
                    myOrderListener!!.createOrder()
                }
            }
        }
    }


    private fun checkPermissions() {
        // Throws ClassCastException if the host context is not a ToolsBaseActivity.
        val activity = context as ToolsBaseActivity
        val permission = RxPermissions(activity)
        permission.request(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(object : Observer<Boolean> {
            override fun onCompleted() {

            }
            override fun onError(e: Throwable) {

            }
            // RxPermissions emits a single combined result here. It is true only when every
            // requested permission is granted.
            override fun onNext(t: Boolean) {
                if (t) {
                    if (myOrderListener!=null){
                        myOrderListener!!.createOrder()
                    }
                } else {
                    context!!.toast("权限被拒绝")
                }
            }
        })
    }


    fun pay() {
        val paramsZero = HashMap<String, String>()
        val id = InfoUtils.getID()
        paramsZero.put("userId", id)
        paramsZero.put("goodsId", type)
        // A payType outside "0" to "2" adds no "payType" entry to the request.
        when(payType){
            "0"->{paramsZero.put("payType","walletPay")}
            "1"->{paramsZero.put("payType","wechatAppPay")}
            "2"->{paramsZero.put("payType","aliPay")}
        }
        if (orderNum!=null){
            paramsZero.put("orderNum",orderNum)
        }
        HttpMethods.getInstance().toPay(paramsZero, ProgressSubscriber(context,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>>{
            // The failure is reported and the dialog dismissed only when a result listener is set;
            // otherwise the dialog stays open.
            override fun onError(throwable: Throwable?) {
                if(myPayResultListener!=null){
                    myPayResultListener!!.payFail()
                    dismiss()
                }
            }

            override fun onNext(t: BaseModel<JsonObject>?) {
                // Throws if the response is null.
                if (t!!.isSuccess){
                    // The result is routed by payType. Wallet reports success directly, WeChat
                    // hands the response data to WXUtils, and Alipay passes the server's order
                    // string and orderNum back to the listener.
                    when(payType){
                        "0"->{ if (payType=="0"&&myPayResultListener!=null){
                            myPayResultListener!!.paySuccess()
                        }}
                        "1"->{ if (payType=="1"){ WXUtils.toPay(JSONObject(t.data.toString())) }}
                        "2"->{ if (payType=="2"&&myPayResultListener!=null){
                            // Throws JSONException if the response data has no "orderString" key.
                            val orderString = JSONObject(t.data.toString()).getString("orderString")
                            myPayResultListener!!.payFor(orderString,orderNum)
                        }}
                    }
                    // Reached for every successful response, including a WeChat one, so the dialog
                    // closes before the external payment finishes.
                    dismiss()
                }else{
                    if(myPayResultListener!=null){
                        // Passes the server's message so the listener can show why the payment
                        // failed.
                        myPayResultListener!!.payFail(t.msg)
                        dismiss()
                    }
                }
            }
        },false))
    }
}

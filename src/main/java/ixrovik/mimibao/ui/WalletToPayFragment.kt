/*
 * Shows a dialog where the user picks a purchase quantity of "1" or "5" and pays for it from the
 * wallet through two chained requests. createPunchCard creates an order for buyNum, and on success
 * toPay pays that order's orderNum with payType "walletPay". buyNum is the only shared state: the
 * two quantity buttons write it and swap backgrounds so the chosen one shows bt_wallet_bg_one. A
 * successful payment posts EventCenter(16) on RxBus and dismisses the dialog, a failed result from
 * either request toasts its msg, and request errors are ignored.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.githang.statusbar.StatusBarCompat
import com.google.gson.JsonObject

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.eventbus.RxBus
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.PunchCard
import ixrovik.mimibao.utils.InfoUtils

class WalletToPayFragment : DialogFragment() {
    private var inflate: View? = null
    /**
     * Sent to the server as "buyNum"; it starts at "1", the same value bt_1 sets, until bt_2 is
     * tapped.
     */
    var buyNum="1"
    override fun onAttach(context: Context?) {
        super.onAttach(context)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature has to be requested before the content view is set, so this runs before
        // the layout is inflated and returned.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        // ADJUST_RESIZE shrinks the dialog window when the soft keyboard appears instead of
        // letting the keyboard cover it.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The inflated root is kept because onStart finds every button through it, so onStart
        // depends on this having run first.
        inflate = inflater.inflate(R.layout.fragment_wallet_to_pay, container)
        StatusBarCompat.setStatusBarColor(activity, Color.parseColor("#f43334"))
        return inflate
    }

    override fun onStart() {
        super.onStart()
        // Listeners are set again on each onStart; setting an OnClickListener replaces the
        // previous one, so taps are not handled twice.
        inflate!!.findViewById<Button>(R.id.bt_cancel).onClick {
            dismiss()
        }


        inflate!!.findViewById<Button>(R.id.bt_1).onClick {
            buyNum="1"
            inflate!!.findViewById<Button>(R.id.bt_1).setBackgroundResource(R.drawable.bt_wallet_bg_one)
            inflate!!.findViewById<Button>(R.id.bt_2).setBackgroundResource(R.drawable.bt_wallet_bg_two)
        }

        inflate!!.findViewById<Button>(R.id.bt_2).onClick {
            buyNum="5"
            inflate!!.findViewById<Button>(R.id.bt_2).setBackgroundResource(R.drawable.bt_wallet_bg_one)
            inflate!!.findViewById<Button>(R.id.bt_1).setBackgroundResource(R.drawable.bt_wallet_bg_two)
        }

        // Create the punch card order first, then pay it from the wallet
        inflate!!.findViewById<Button>(R.id.bt_ok).onClick {
            // Only the quantity is sent here; the order number needed for payment comes back in
            // the response.
            val map=HashMap<String,String>()
            map.put("buyNum",buyNum)
            HttpMethods.getInstance().createPunchCard(map,ProgressSubscriber(context,object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<PunchCard>> {
                override fun onNext(t: BaseModel<PunchCard>?) {
                    if (t!!.isSuccess()){
                        // Payment starts only after the order exists, because toPay needs the
                        // server-issued orderNum.
                        toPay(t.data.orderNum)
                    }else{
                        context!!.toast(t.msg)
                    }
                }

                override fun onError(throwable: Throwable?) {
                }

            },false))
        }
    }

    /**
     * Pays an existing order from the wallet, sending the user's id from InfoUtils, the fixed
     * goodsId "2", the order number and the wallet pay type; a null orderNum throws at the !!
     * before any request is made.
     */
    fun toPay(orderNum: String?){
        val map=HashMap<String,String>()
        map.put("userId", InfoUtils.getID())
        map.put("goodsId","2")
        map.put("orderNum",orderNum!!)
        map.put("payType","walletPay")
        HttpMethods.getInstance().toPay(map,ProgressSubscriber(context,object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>>{
            override fun onNext(t: BaseModel<JsonObject>?) {
                if (t!!.isSuccess()){
                   // The event is posted before dismiss so that subscribers learn of the completed
                   // payment even though this dialog closes.
                   RxBus.getDefault().post(EventCenter<Any>(16))
                    dismiss()
                }else{
                    context!!.toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {
            }

        },false))
    }
}

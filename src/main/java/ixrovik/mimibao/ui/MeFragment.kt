/*
 * Shows the signed-in user's profile screen. On init and on every resume it fetches the user
 * detail and the wallet balance from the server. It fills in the name, avatar, fan and follow
 * counts, membership badge and balance, and caches profile fields through InfoUtils. Click
 * handlers set up in init open other activities, show a share dialog as a child fragment tagged
 * "shareFragment", or start a customer-service chat once storage-write permission is granted.
 * vipStatus is written by the user-detail response and read by the VIP button, and share results
 * reach the tagged dialog through onActivityResult or addShare.
 */
package ixrovik.mimibao.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.meiqia.meiqiasdk.imageloader.MQImage
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.tauth.Tencent

import java.util.HashMap

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.mvp.model.Wallet
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.MQGlideImageLoader4
import ixrovik.mimibao.utils.WBUtils

class MeFragment : BaseFragment() {

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_me2
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    /**
     * Left empty because isBindEventBus returns false for this screen.
     */
    override fun onEventComing(eventCenter: EventCenter<*>) {
    }

    private val CHANGEUSER_INFO_SUCCESS = 2
    private var userType = "0"

    /**
     * Starts both server fetches, then binds the click handlers. Every lookup uses view!!, so this
     * must run only after the fragment's view exists.
     */
    override fun init() {
        initWalletBalance()
        initUser()
        view!!.findViewById<RelativeLayout>(R.id.rl_wallet).onClick { readyGo(MyWalletActivity::class.java) }
        view!!.findViewById<RelativeLayout>(R.id.rl_packet).onClick { readyGo(RedPacketListActivity::class.java) }
        view!!.findViewById<ImageView>(R.id.iv_message).onClick { readyGo(MessageActivity::class.java) }
        view!!.findViewById<RelativeLayout>(R.id.rl_invite).onClick { readyGo(EarningsListActivity2::class.java) }
        view!!.findViewById<RelativeLayout>(R.id.rl_service).onClick { conversationWrapper() }
        view!!.findViewById<RelativeLayout>(R.id.rl_tickling).onClick { readyGo(TicklingActivity::class.java) }
        view!!.findViewById<RelativeLayout>(R.id.rl_setting).onClick { readyGo(SettingActivity::class.java) }
        view!!.findViewById<ImageView>(R.id.iv_header).onClick { readyGo(UserDetailActivity::class.java) }
        // Builds the arguments the share dialog reads: type "2", the mini-app option on, and a
        // share link ending in the current user's ID as agentId. For example, ID 42 gives a link
        // ending agentId=42.
        view!!.findViewById<RelativeLayout>(R.id.rl_open).onClick {
            val shareFragment = ShareFragment()
            val bundle = Bundle()
            bundle.putString("type", "2")
            bundle.putBoolean("showMiniApp", true)
            bundle.putString("shareUrl", "https://server.example/xl-interface/home/web/shareLogin?agentId=" + InfoUtils.getID())
            bundle.putString("agentId", InfoUtils.getID())
            bundle.putString("shareTitle", resources.getString(R.string.share_title))
            bundle.putString("shareContent", resources.getString(R.string.share_content))
            shareFragment.arguments = bundle
            // The tag "shareFragment" is what onActivityResult and addShare search for, so
            // changing it here breaks their lookups.
            shareFragment.show(childFragmentManager, "shareFragment")
        }
        // Fans and attention screens both receive the current user's own ID under "userId".
        view!!.findViewById<RelativeLayout>(R.id.rl_fans).onClick {
            val bundle = Bundle()
            bundle.putString("userId", InfoUtils.getID())
            readyGo(FansActivity::class.java, bundle)
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_attention).onClick {
            val bundle = Bundle()
            bundle.putString("userId", InfoUtils.getID())
            readyGo(AttentionActivity::class.java, bundle)
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_mi).onClick { readyGo(MiActivity2::class.java) }
        // vipStatus stays "0" until a user-detail response arrives, so a tap before then always
        // opens the purchase screen.
        view!!.findViewById<ImageView>(R.id.iv_buy_vip).onClick {
            if (vipStatus == "0") {//如果未开通vip就开通vip
                readyGo(BuyVipActivity::class.java)
            } else {//否者去vip中心
                readyGo(VipCentreActivity::class.java)
            }
        }
    }

    /**
     * Matched in onRequestPermissionsResult to recognise the storage request made by
     * conversationWrapper.
     */
    private val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1
    //客服功能，需要存储写入权限
    private fun conversationWrapper() {
        // The request goes through the fragment's requestPermissions, so the answer comes back to
        // this fragment's onRequestPermissionsResult and not only to the activity.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
        } else {
            conversation()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            WRITE_EXTERNAL_STORAGE_REQUEST_CODE -> {
                // An empty grantResults array, as from a cancelled dialog, counts as a denial. On
                // a grant it goes back through conversationWrapper, so the permission is checked
                // again before the chat opens.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    conversationWrapper()
                } else { // Permission Denied
                    context!!.toast("您拒绝了权限")
                }
            }
        }
    }

    /**
     * The image loader is set before the chat intent is built. The client info uses values cached
     * by initUser and initWalletBalance, so fields stay empty or stale until those responses have
     * arrived.
     */
    private fun conversation() {
        MQImage.setImageLoader(MQGlideImageLoader4())//适用于那些需要显示图片的地方，比如显示机器人发过来的图文信息
        val clientInfo = HashMap<String, String>()
        // Both fetches save userRealname through saveAliName, so this nickname is whichever
        // response arrived last.
        clientInfo.put("name", InfoUtils.getAliName())//客服中显示的用户昵称
        clientInfo.put("avatar", InfoUtils.getcustomerHeadimg())//客服中显示的用户头像
        clientInfo.put("tel", InfoUtils.getUserPhone())//访客收集到的用户电话
        clientInfo.put("comment", InfoUtils.getID())//访客备注，在坐席端显示
        // The same map is passed to setClientInfo and updateClientInfo on the builder.
        startActivity(MQIntentBuilder(context).setClientInfo(clientInfo).updateClientInfo(clientInfo).build())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // QQ / QZone share request codes
        if (requestCode == 10103 || requestCode == 10104) {
            // Hands the result to the share dialog's listener, found by the tag set when the
            // dialog was shown.
            Tencent.onActivityResultData(requestCode, resultCode, data, (childFragmentManager.findFragmentByTag("shareFragment") as ShareFragment).iuListener)
        }
        // Every activity result, whatever its request code, is also passed to the Weibo share
        // handler. That handler reports success, cancel or failure through the toasts below.
        val wbShareHandler = WBUtils.getInstance(context).wbShareHandler
        wbShareHandler.doResultIntent(data, object : WbShareCallback {
            override fun onWbShareSuccess() {
                context!!.toast("分享成功")
            }

            override fun onWbShareCancel() {
                context!!.toast("分享取消")
            }

            override fun onWbShareFail() {
                context!!.toast("分享失败")
            }
        })
    }

    /**
     * Refreshes both fetches each time the screen returns, so changes made in the wallet, user
     * detail or VIP screens appear on return.
     */
    override fun onResume() {
        super.onResume()
        initWalletBalance()
        initUser()
    }

    /**
     * Holds "0" for a non-VIP user. Any other value makes the button open the VIP centre and the
     * badge follow userLevel.
     */
    private var vipStatus = "0"

    private fun initUser() {
        HttpMethods.getInstance().mineDetail(InfoUtils.getID(), ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
            override fun onNext(t: BaseModel<User>?) {
                // The response is assumed non-null. A failed response shows the server's msg as a
                // toast instead.
                if (t!!.isSuccess) {
                    view!!.findViewById<TextView>(R.id.tv_name).text = t.data.userName
                    vipStatus = t.data.vipStatus
                    GlideUtils.getInstance().initCircleImage(context, t.data.userHeadimg, view!!.findViewById<ImageView>(R.id.iv_header))
                    InfoUtils.savecustomerHeadimg(t.data.userHeadimg)
                    InfoUtils.savecustomerName(t.data.userName)
                    InfoUtils.saveWXNick(t.data.userAppName)
                    InfoUtils.saveUserType(t.data.userType)
                    InfoUtils.saveCanContact(t.data.userContactMe == "Y")
                    InfoUtils.saveUserPhone(t.data.userMobile)
                    view!!.findViewById<TextView>(R.id.tv_fans).text = t.data.fansNum
                    view!!.findViewById<TextView>(R.id.tv_attention).text = t.data.followNum
                    InfoUtils.saveAliName(t.data.userRealname)
                    // For vipStatus "0", the ordinary-member label and buy-VIP background are
                    // shown. Otherwise userLevel "2", "3" or "4" picks the label and icon, with
                    // the VIP-centre background. For example, status "1" with level "3" shows "经理"
                    // and iv_vip2. Any other level leaves the badge as it was.
                    if (vipStatus == "0") {//如果未开通vip就开通vip
                        view!!.findViewById<TextView>(R.id.tv_vip).text = "普通会员"
                        GlideUtils.getInstance().initImage(context, R.mipmap.iv_vip, view!!.findViewById<ImageView>(R.id.iv_vip))
                        GlideUtils.getInstance().initImage(context, R.mipmap.iv_me_buy_vip_bg, view!!.findViewById<ImageView>(R.id.iv_buy_vip))
                    } else {
                        when (t.data.userLevel) {
                            "2" -> {
                                view!!.findViewById<TextView>(R.id.tv_vip).text = "创客"
                                GlideUtils.getInstance().initImage(context, R.mipmap.iv_vip1, view!!.findViewById<ImageView>(R.id.iv_vip))
                                GlideUtils.getInstance().initImage(context, R.mipmap.iv_vip_centre_bg, view!!.findViewById<ImageView>(R.id.iv_buy_vip))
                            }
                            "3" -> {
                                view!!.findViewById<TextView>(R.id.tv_vip).text = "经理"
                                GlideUtils.getInstance().initImage(context, R.mipmap.iv_vip2, view!!.findViewById<ImageView>(R.id.iv_vip))
                                GlideUtils.getInstance().initImage(context, R.mipmap.iv_vip_centre_bg, view!!.findViewById<ImageView>(R.id.iv_buy_vip))
                            }
                            "4" -> {
                                view!!.findViewById<TextView>(R.id.tv_vip).text = "合伙人"
                                GlideUtils.getInstance().initImage(context, R.mipmap.iv_vip3, view!!.findViewById<ImageView>(R.id.iv_vip))
                                GlideUtils.getInstance().initImage(context, R.mipmap.iv_vip_centre_bg, view!!.findViewById<ImageView>(R.id.iv_buy_vip))
                            }
                        }
                    }
                    // Only a true isAuth saves the authentication status; a false one does not
                    // clear an earlier save.
                    if (t.data.isAuth) {
                        InfoUtils.saveAuthenticationStatus()
                    }
                } else {
                    context!!.toast(t.msg)
                }
            }

            // Errors are ignored here, so the previously shown values stay on screen.
            override fun onError(e: Throwable?) {

            }
        }, true))
    }

    private fun initWalletBalance() {
        HttpMethods.getInstance().walletDetail(ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Wallet>> {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: BaseModel<Wallet>?) {
                if (t!!.isSuccess) {
                    // The balance is placed inside HTML so that only the number is drawn in red.
                    // view?. skips the text update when the view is gone, while the account fields
                    // below are still cached.
                    view?.findViewById<TextView>(R.id.tv_wallet)?.text = Html.fromHtml("余额    <font color='#EF2A22'>" + t.data.walletBalance + "</font>")
                    InfoUtils.saveAliNum(t.data.userAliAcount)
                    InfoUtils.saveAliName(t.data.userRealname)
                } else {
                    context!!.toast(t.msg)
                }
            }

            override fun onError(e: Throwable?) {
            }
        }, false))
    }

    /**
     * Lets a caller outside this fragment forward a result to the share dialog's listener. It
     * works like the first branch of onActivityResult, but without checking the request code, and
     * it relies on the dialog being found by its tag.
     */
    fun addShare(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, (childFragmentManager.findFragmentByTag("shareFragment") as ShareFragment).iuListener)
    }
}

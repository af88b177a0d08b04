/*
 * Shows a share dialog whose buttons send a link, an image or a WeChat mini program to WeChat
 * chat, WeChat moments, Weibo, QQ friends or QQ Zone. Every input comes from the arguments bundle:
 * "type" chooses the kind of share, and shareUrl, shareTitle, shareContent, packetId, agentId,
 * imagePath and showMiniApp supply the rest. onCreate registers WeChat and sets the theme,
 * onCreateView inflates the layout, and onStart reads the arguments and wires one click handler
 * per target. WeChat and Weibo buttons close the dialog as soon as they hand off, while QQ buttons
 * wait for iuListener to report the outcome.
 */
package ixrovik.mimibao.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.githang.statusbar.StatusBarCompat
import com.google.gson.JsonObject
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import ixrovik.mimibao.R
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.utils.QCodeUtils
import ixrovik.mimibao.utils.QQUtils
import ixrovik.mimibao.utils.ShareUtils
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WBUtils
import ixrovik.mimibao.utils.WXUtils

// 分享dialog
class ShareFragment : DialogFragment() {

    /**
     * Root view inflated in onCreateView and returned as the fragment's view; the handlers in
     * onStart look views up through the fragment's view instead.
     */
    private var inflate: View? = null
    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    /**
     * The hosting context must be an Activity, because WeChat registration casts it; any other
     * context throws ClassCastException before the style is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册微信
        WXUtils.rigist(context as Activity)
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the dialog_fragment theme changes the
        // dialog's look.
        setStyle(0, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This runs before the dialog gets its content view, which requestWindowFeature requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) // 去标题
        // ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens instead of letting
        // the keyboard cover it.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.fragment_share, container)
        StatusBarCompat.setStatusBarColor(activity, Color.parseColor("#f43334")) // 设置状态栏颜色
        return inflate
    }


    /**
     * The handlers are rebuilt on every start from the arguments; a fragment created without
     * arguments throws at the first arguments!! access.
     */
    override fun onStart() {
        super.onStart()
        // 分享类型
        val type = arguments!!.getString("type")

        // Each of these is null when its key is absent, and that null is passed on unchanged to
        // the share utilities.
        val shareUrl = arguments!!.getString("shareUrl") // 分享的url
        val shareTitle = arguments!!.getString("shareTitle") // 分享的Title
        val shareContent = arguments!!.getString("shareContent") // 分享的content

        // 是否显示小程序按钮
        if (arguments!!.getBoolean("showMiniApp", false)) {
            // The mini program row is made visible only when showMiniApp is true; otherwise its
            // visibility from the layout stays as it is.
            view!!.findViewById<LinearLayout>(R.id.ll_2).visibility = View.VISIBLE
        }

        // 点击取消
        view!!.findViewById<View>(R.id.view_cancel).onClick {
            dismiss()
        }
        // 点击取消
        view!!.findViewById<RelativeLayout>(R.id.rl_cancel).onClick {
            dismiss()
        }

        // 微信朋友圈
        view!!.findViewById<RelativeLayout>(R.id.rl_share_wx_circle).onClick {
            // Type "0" shares a wrapped link, "1" an image file and "2" the raw shareUrl; any
            // other type shares nothing but still dismisses below.
            when (type) {
            //share Url
                "0" -> {
                    // packetId是否存在
                    val s = if (arguments!!.containsKey("packetId")) {
                        // When packetId exists, the link is rebuilt around it, so packetId "42"
                        // and agentId "7" yield a URL ending "?packetId=42&agentId=7", and
                        // shareUrl is ignored.
                        val packetId = arguments!!.getString("packetId")
                        "https://server.share.example/xl-interface/home/login/wechatpnwithinfo?packetId=" + packetId + "&agentId=" + arguments!!.getString("agentId")
                    } else {
                        shareUrl
                    }
                    // The final false is the only difference from the WeChat chat handler, which
                    // passes true for the same call.
                    WXUtils.share(Utils.wxShareUrl(s), shareTitle, shareContent, BitmapFactory.decodeResource(resources, R.mipmap.logo), false)
                }
            // share Img
                "1" -> {
                    // If the image at imagePath cannot be loaded, nothing is shared, yet the
                    // dialog still closes.
                    val sdCardImg = QCodeUtils.getSDCardImg(arguments!!.getString("imagePath"))
                    if (sdCardImg != null) {
                        WXUtils.shareImage(sdCardImg, false)
                    }
                }
                // share the original url
                "2" -> {
                    WXUtils.share(shareUrl, shareTitle, shareContent, BitmapFactory.decodeResource(resources, R.mipmap.logo), false)
                }
            }
            // This closes without waiting for WeChat's result, so no share count is recorded on
            // this path.
            dismiss()
        }

        // 微信
        view!!.findViewById<RelativeLayout>(R.id.rl_share_wx).onClick {
            // Same branching as the moments handler, with every WeChat call given true.
            when (type) {
            // share Url
                "0" -> {
                    //链接是否带有id
                    val s = if (arguments!!.containsKey("packetId")) {
                        val packetId = arguments!!.getString("packetId")
                        "https://server.share.example/xl-interface/home/login/wechatpnwithinfo?packetId=" + packetId + "&agentId=" + arguments!!.getString("agentId")
                    } else {
                        shareUrl
                    }
                    WXUtils.share(Utils.wxShareUrl(s), shareTitle, shareContent, BitmapFactory.decodeResource(resources, R.mipmap.logo), true)
                }
            // share Img
                "1" -> {
                    val sdCardImg = QCodeUtils.getSDCardImg(arguments!!.getString("imagePath"))
                    if (sdCardImg != null) {
                        WXUtils.shareImage(sdCardImg, true)
                    }
                }
                // share the original url
                "2" -> {
                    WXUtils.share(shareUrl, shareTitle, shareContent, BitmapFactory.decodeResource(resources, R.mipmap.logo), true)
                }
            }
            dismiss()
        }

        // 新浪微博
        view!!.findViewById<RelativeLayout>(R.id.rl_share_sina).onClick {
            // Weibo gets shareUrl unwrapped and ignores packetId; types "0" and "2" behave
            // identically.
            when (type) {
            // share Url
                "0" -> {
                    WBUtils.getInstance(context).share(shareTitle, shareContent, shareUrl)
                }
            // shareImage
                "1" -> {
                    val sdCardImg = QCodeUtils.getSDCardImg(arguments!!.getString("imagePath"))
                    if (sdCardImg != null) {
                        WBUtils.getInstance(context).shareImage(shareTitle, shareContent, shareUrl, sdCardImg)
                    }
                }
                // share Url
                "2" -> {
                    WBUtils.getInstance(context).share(shareTitle, shareContent, shareUrl)
                }
            }
            dismiss()
        }

        // QQ好友
        view!!.findViewById<RelativeLayout>(R.id.rl_share_qq).onClick {
            // The QQ handlers never dismiss here; the dialog closes only when
            // iuListener.onComplete fires.
            when (type) {
            // share Url
                "0" -> {
                    QQUtils.getInstance(context).share(context as Activity, shareUrl, shareTitle, "", shareContent, iuListener)
                }
            // shareImage
                "1" -> {
                    // QQ receives the file path itself rather than a decoded bitmap, so no null
                    // check happens before the call.
                    QQUtils.getInstance(context).shareImage(context as Activity, shareUrl, arguments!!.getString("imagePath"), iuListener)
                }
                // share Url
                "2" -> {
                    QQUtils.getInstance(context).share(context as Activity, shareUrl, shareTitle, "", shareContent, iuListener)
                }
            }
        }

        // QQ空间
        view!!.findViewById<RelativeLayout>(R.id.rl_share_qq_circle).onClick {
            when (type) {
            // share Url
                "0" -> {
                    // QQ Zone link shares also pass imagePath as the accompanying picture; types
                    // "0" and "2" are the same call.
                    QQUtils.getInstance(context).shareToCircle(context as Activity, shareUrl, shareTitle, arguments!!.getString("imagePath"), shareContent, iuListener)
                }
            // shareImage
                "1" -> {
                    QQUtils.getInstance(context).shareToCircleImg(context as Activity, shareTitle, arguments!!.getString("imagePath"), iuListener)
                }
                // share Url
                "2" -> {
                    QQUtils.getInstance(context).shareToCircle(context as Activity, shareUrl, shareTitle, arguments!!.getString("imagePath"), shareContent, iuListener)
                }
            }
        }

        // 微信小程序
        view!!.findViewById<RelativeLayout>(R.id.rl_share_wx_mini_app).onClick {
            // Fetches mini program data, downloads the image named by imgUrl, then hands the JSON
            // and the JPEG bytes to WeChat; this handler never dismisses the dialog.
            HttpMethods.getInstance().wxMiniApp(ProgressSubscriber<BaseModel<JsonObject>>(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>> {
                override fun onNext(t: BaseModel<JsonObject>?) {
                    if (t!!.isSuccess) {
                        // The Gson payload is printed to text and reparsed with org.json;
                        // getString throws JSONException if imgUrl is missing.
                        val obj = JSONObject(t.data.toString())
                        val string = obj.getString("imgUrl")
                        Glide.with(context).load(string).into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable?, transition: Transition<in Drawable>?) {
                                // This assumes Glide delivers a BitmapDrawable; any other drawable
                                // type throws ClassCastException.
                                val bitmap = (resource as BitmapDrawable).bitmap
                                val baos = ByteArrayOutputStream()
                                // Quality 100 is the highest JPEG setting, so the byte array can
                                // be large.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                                val bs = baos.toByteArray()
                                WXUtils.shareMiniApp(obj, bs)
                            }
                        })
                    }
                }

                // Request failures are swallowed here, and the dialog stays open with nothing
                // shared.
                override fun onError(throwable: Throwable?) {

                }
            }, false))
        }
    }

    /**
     * Shared by every QQ share. Only a completed share shows a toast, increments the share count
     * and dismisses; a cancel or an error just shows a toast. The context!! calls throw if a
     * callback arrives after the fragment has detached.
     */
    var iuListener: IUiListener = object : IUiListener {

        override fun onComplete(response: Any?) {
            context!!.toast("分享成功")
            // 分享成功，增加分享次数
            ShareUtils.addShareNum()
            dismiss()
        }

        override fun onCancel() {
            context!!.toast("取消分享")
        }

        override fun onError(error: UiError?) {
            // A null error throws here instead of showing a message.
            context!!.toast(error!!.errorMessage)
        }

    }

}

/*
 * Shows one goods item from the intent as a shareable poster: a horizontal strip of gallery
 * images, a background image, prices, a title with a logo and a QR code of the short link. init
 * reads the Goods extra, builds the image strip, then fills the poster through initShareUrl and
 * changeUI. The selected gallery index `position` is shared by the strip's indicator, the
 * background image and the download button. Each share button renders the ll_share view to a
 * bitmap and hands it to the WeChat, Weibo or QQ helpers, and QQ and Weibo results come back
 * through onActivityResult.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_pddshare.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.mvp.model.Goods
import ixrovik.mimibao.utils.DirUtils
import ixrovik.mimibao.utils.FileUtils
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.QCodeUtils
import ixrovik.mimibao.utils.QQUtils
import ixrovik.mimibao.utils.ShareUtils
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WBUtils
import ixrovik.mimibao.utils.WXUtils

class PDDShareActivity : ToolsBaseActivity() {
    /**
     * Index into goods_gallery_urls of the selected image. It starts at 0 and changes only when a
     * strip item is clicked.
     */
    private var position = 0
    /**
     * Passed to both QQ share calls and to Tencent.onActivityResultData, so QQ and QZone outcomes
     * end up as toasts here.
     */
    var iuListener: IUiListener = object : IUiListener {
        override fun onComplete(p0: Any?) {
            toast("分享成功")
        }

        override fun onCancel() {
            toast("取消分享")
        }

        override fun onError(p0: UiError?) {
            toast(p0!!.errorMessage)
        }
    }
    /**
     * Clipboard text for tv_2. It is only appended to, by changeUI, which init calls once.
     */
    private var copyString = StringBuffer()

    override fun init() {
        WXUtils.rigist(this)
        iv_left.onClick { finish() }
        // The Goods extra is required. A missing extras bundle throws at the !! before any view is
        // filled.
        val goods = intent.extras!!.getSerializable("goods") as Goods
        initImgAdapter(goods.goods_gallery_urls)
        initShareUrl(goods)
        tv_1.onClick {
            // The download runs on a separate thread and reads `position` when the thread runs, so
            // it saves the image selected at that moment into the DCIM directory.
            Thread {
                val dirPath1 = DirUtils.getDCIMDir()
                FileUtils.downloadFile(this@PDDShareActivity, goods.goods_gallery_urls[position], dirPath1)
            }.start()

        }
        tv_2.onClick {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("label", copyString.toString()))
            toast("复制成功、前往粘贴")
        }
        rl_share_wx_circle.onClick {
            // Renders the poster layout to a bitmap. A null bitmap skips the share silently.
            val bitmapFromView = QCodeUtils.getCacheBitmapFromView(ll_share)
            if (bitmapFromView != null) {
                WXUtils.shareImage(bitmapFromView, false)
            }
        }
        rl_share_wx.onClick {
            val bitmapFromView = QCodeUtils.getCacheBitmapFromView(ll_share)
            if (bitmapFromView != null) {
                // Same as the moments button except the second argument to shareImage is true.
                WXUtils.shareImage(bitmapFromView, true)
            }
        }
        rl_share_sina.onClick {
            val cacheBitmapFromView = QCodeUtils.getCacheBitmapFromView(ll_share)
            if (cacheBitmapFromView != null) {
                WBUtils.getInstance(this@PDDShareActivity).shareImage(goods.goods_name, goods.goods_name, goods.short_url, cacheBitmapFromView)
            }
        }
        rl_share_qq.onClick {
            // The QQ helpers take a file path, so the poster bitmap is first saved under the goods
            // id and its path is passed on.
            val saveImageToGallery = QCodeUtils.saveImageToGallery(this@PDDShareActivity, QCodeUtils.getCacheBitmapFromView(ll_share), goods.goods_id, false)
            QQUtils.getInstance(this@PDDShareActivity).shareImage(this@PDDShareActivity, goods.short_url, saveImageToGallery.path, iuListener)
        }
        rl_share_qq_circle.onClick {
            val saveImageToGallery = QCodeUtils.saveImageToGallery(this@PDDShareActivity, QCodeUtils.getCacheBitmapFromView(ll_share), goods.goods_id, false)
            QQUtils.getInstance(this@PDDShareActivity).shareToCircleImg(this@PDDShareActivity, goods.goods_name, saveImageToGallery.path, iuListener)
        }
    }


    override fun getContentLayoutId(): Int {
        return R.layout.activity_pddshare
    }

    override fun isBindEventBus(): Boolean {
        return false

    }

    /**
     * QQ and QZone results go to the Tencent SDK with iuListener. Every result, whatever its
     * request code, is also offered to the Weibo share handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // QQ / QZone share request codes
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iuListener)
        }
        WBUtils.getInstance(this).wbShareHandler.doResultIntent(data, object : WbShareCallback {
            override fun onWbShareSuccess() {
                toast("分享成功")
                // Only a Weibo success increments the share count; QQ success only shows a toast.
                ShareUtils.addShareNum()
            }

            override fun onWbShareCancel() {
                toast("分享取消")
            }

            override fun onWbShareFail() {
                toast("分享失败")
            }
        })
    }

    /**
     * Left empty because isBindEventBus returns false.
     */
    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    private fun initShareUrl(goods: Goods) {
        val hashMap = HashMap<String, String>()
        hashMap["type"]
        changeUI(goods)
    }

    @SuppressLint("SetTextI18n")
    private fun changeUI(goods: Goods) {
        val doubleValue = BigDecimal((goods.min_group_price.toDouble() - goods.coupon_discount.toDouble()) / 100).setScale(2, RoundingMode.HALF_UP).toDouble()
        tv_title.text = goods.goods_name
        tv_old_price.text = "【原价】" + (goods.min_group_price).toDouble() / 100
        tv_price.text = "【券后价】" + doubleValue + "元"
        tv_old_link.text = goods.short_url
        GlideUtils.getInstance().initImage(this, goods.goods_gallery_urls[position], iv_bg)

        // The first character of ":  " is replaced by the logo ImageSpan (30 x 12 dp), so the logo
        // appears before the goods name.
        var builder = SpannableStringBuilder()
        builder.append(":  ")
        builder.append(goods.goods_name)
        val drawable = resources.getDrawable(R.mipmap.iv_goods_pdd_logo)
        drawable.setBounds(0, 0, Utils.dp2px(30, this), Utils.dp2px(12, this))
        val `is` = ImageSpan(drawable)
        builder.setSpan(`is`, 0, 1, 256)

        tv_goods_title.text = builder
        tv_goods_price.text = doubleValue.toString()
        // Assigning the flags strikes through the original price and clears the paint's other
        // flags.
        tv_goods_old_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        tv_goods_old_price.text = (goods.min_group_price.toDouble() / 100).toString() + ""
        tv_ticket_price.text = (goods.coupon_discount.toDouble() / 100).toString() + ""
        // QR code of the short link, sized 126 dp square to fit iv_code.
        val generateBitmapFromText = QCodeUtils.generateBitmapNoWhite(goods.short_url, Utils.dp2px(126, this), Utils.dp2px(126, this))
        iv_code.setImageBitmap(generateBitmapFromText)
        // This reads tv_old_price, tv_price and tv_old_link, so it must come after those views are
        // set above.
        copyString.append(goods.goods_name)
        copyString.append("\n")
        copyString.append(tv_old_price.text.toString())
        copyString.append("\n")
        copyString.append(tv_price.text.toString())
        copyString.append("\n")
        copyString.append(tv_old_link.text.toString())
        copyString.append("\n")
        copyString.append("-----------------------------------")
        copyString.append("\n")
        copyString.append("\n")
        copyString.append("点击链接打开页面后，即可领券购买！")
    }

    /**
     * Fills the horizontal image strip. A click selects an image as the poster background and
     * moves the indicator dot.
     */
    private fun initImgAdapter(list: List<String>) {
        val mAdapter = object : CommonAdapter<String>(this, R.layout.pdd_image_item, list) {
            override fun convert(holder: ViewHolder?, t: String?, position: Int) {
                val imageView = holder!!.getView<ImageView>(R.id.image)
                GlideUtils.getInstance().initImage(this@PDDShareActivity, t!!, imageView)

                // The dot is shown only on the item at the selected index. Every visible item is
                // rebound after a click, so the old dot is hidden.
                if (this@PDDShareActivity.position == position) {
                    holder.setVisible(R.id.iv_point, true)
                } else {
                    holder.setVisible(R.id.iv_point, false)
                }


            }
        }

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = manager
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // Updating the shared index first means the rebind and any later download use the
                // new image.
                this@PDDShareActivity.position = position
                GlideUtils.getInstance().initImage(this@PDDShareActivity, list[position], iv_bg)
                mAdapter.notifyDataSetChanged()
            }

            // Long clicks are not consumed.
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
    }
}

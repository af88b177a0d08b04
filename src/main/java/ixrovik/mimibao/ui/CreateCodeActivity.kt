/*
 * Shows a QR code for a share URL on three alternative cards, lets the user cycle through them,
 * and saves or shares whichever card is visible. init reads the packet id and share fields from
 * the launching intent's extras, renders one logo-stamped code bitmap into all three cards, and
 * wires the buttons. The page counter is shared state: bt_next advances it, and the save and share
 * handlers pick a card by page modulo 3. Sharing renders the card off the main thread, then opens
 * a ShareFragment tagged "shareFragment", which onActivityResult later looks up to route QQ
 * results.
 */
package ixrovik.mimibao.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.connect.common.Constants
import com.tencent.tauth.Tencent
import kotlinx.android.synthetic.main.activity_create_code.*
import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.QCodeUtils
import ixrovik.mimibao.utils.ShareUtils
import ixrovik.mimibao.utils.WBUtils
import java.io.File
import kotlin.concurrent.thread

class CreateCodeActivity: ToolsBaseActivity(){
    /**
     * Counts presses of bt_next and never wraps; only page%3 is used, so after 4 presses page is 4
     * and the second card (index 1) is shown.
     */
    var page = 0
    override fun init() {
        val packetId = intent.extras.getString("packetId")
        iv_left.onClick {
            finish()
        }
        bt_next.onClick {
            // The counter is incremented before the when, so the first press moves from card one
            // (0) to card two (1).
            page++
            when(page%3){
                0->{
                    rl_content_one.visibility = View.VISIBLE
                    // Hidden cards use INVISIBLE rather than GONE, so they keep their layout
                    // space.
                    rl_content_two.visibility = View.INVISIBLE
                    rl_content_three.visibility = View.INVISIBLE
                }
                1->{
                    rl_content_one.visibility = View.INVISIBLE
                    rl_content_two.visibility = View.VISIBLE
                    rl_content_three.visibility = View.INVISIBLE
                }
                2->{
                    rl_content_one.visibility = View.INVISIBLE
                    rl_content_two.visibility = View.INVISIBLE
                    rl_content_three.visibility = View.VISIBLE
                }
            }
        }
        bt_save.onClick {
            // The card is rendered and written on a background thread, and the file name gets a
            // per-card suffix, for example packetId+"save2" for the second card.
            thread {
                when(page%3){
                    0->QCodeUtils.saveImageToGallery(this@CreateCodeActivity,QCodeUtils.getCacheBitmapFromView(rl_content_one),packetId+"save1",true)
                    1->QCodeUtils.saveImageToGallery(this@CreateCodeActivity,QCodeUtils.getCacheBitmapFromView(rl_content_two),packetId+"save2",true)
                    2->QCodeUtils.saveImageToGallery(this@CreateCodeActivity,QCodeUtils.getCacheBitmapFromView(rl_content_three),packetId+"save3",true)
                }
            }
        }
        iv_share.onClick {
            thread {
                // Share files use their own suffixes, so they are kept apart from the files
                // written by the save button.
                var saveBitmap: File?=null
                when(page%3){
                    0->saveBitmap = QCodeUtils.saveImageToGallery(this@CreateCodeActivity,QCodeUtils.getCacheBitmapFromView(rl_content_one),packetId+"share1",false)
                    1->saveBitmap = QCodeUtils.saveImageToGallery(this@CreateCodeActivity,QCodeUtils.getCacheBitmapFromView(rl_content_two),packetId+"share2",false)
                    2->saveBitmap = QCodeUtils.saveImageToGallery(this@CreateCodeActivity,QCodeUtils.getCacheBitmapFromView(rl_content_three),packetId+"share3",false)
                }
                // The fragment is built and shown back on the UI thread, after the image file has
                // been written.
                runOnUiThread {
                    InfoUtils.savePacketId(packetId)
                    var shareFragment = ShareFragment()
                    var bundle = Bundle()
                    bundle.putString("type","1")
                    bundle.putString("imagePath",saveBitmap!!.path)
                    bundle.putString("shareUrl",intent.extras.getString("shareUrl"))
                    bundle.putString("shareTitle",intent.extras.getString("shareTitle"))
                    bundle.putString("shareContent",intent.extras.getString("shareContent"))
                    shareFragment.arguments = bundle
                    shareFragment.show(supportFragmentManager,"shareFragment")
                }
            }
        }

        // The code is built once at 560 by 560 pixels with the logo added, and the same bitmap is
        // assigned to all three cards.
        var codeBitmap:Bitmap = QCodeUtils.generateBitmap(intent.extras.getString("shareUrl"),560,560)
        val logoBitmap = BitmapFactory.decodeResource(resources,R.mipmap.logo)
        codeBitmap = QCodeUtils.addLogo(codeBitmap,logoBitmap)
        iv_code_one.imageBitmap = codeBitmap
        iv_code_two.imageBitmap = codeBitmap
        iv_code_three.imageBitmap = codeBitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // QQ and Qzone results go to the listener of the ShareFragment shown by the share button,
        // found by the tag it was shown with.
        if (requestCode == Constants.REQUEST_QQ_SHARE||requestCode == Constants.REQUEST_QZONE_SHARE) {
            val fragment = this.supportFragmentManager.findFragmentByTag("shareFragment")
            Tencent.onActivityResultData(requestCode, resultCode, data, (fragment as ShareFragment).iuListener)
        }
        // Every result, including QQ ones, is also passed to the Weibo share handler; only a Weibo
        // success increments the share count.
        WBUtils.getInstance(this).wbShareHandler.doResultIntent(data,object :WbShareCallback{
            override fun onWbShareFail() {
                toast("分享失败")
            }

            override fun onWbShareCancel() {
                toast("分享取消")
            }

            override fun onWbShareSuccess() {
                toast("分享成功")
                ShareUtils.addShareNum()
            }
        })
    }

    /**
     * This screen does not take part in the event bus, so onEventComming is left empty.
     */
    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_create_code
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

}

/*
 * Shows a swipeable intro of three full-screen images. On the last page it reveals a button,
 * iv_gomain. The button opens MainActivity when InfoUtils.isLogin() is true and WXLoginActivity
 * otherwise, then calls InfoUtils.saveDown() and closes the guide. init builds the page views,
 * passes them to GuidePagerAdapter, and wires the page listener and the button.
 */
package ixrovik.mimibao

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_guide.*

import org.jetbrains.anko.onClick

import ixrovik.mimibao.adapter.GuidePagerAdapter
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.ui.ToolsBaseActivity
import ixrovik.mimibao.ui.WXLoginActivity
import ixrovik.mimibao.utils.InfoUtils

class GuideActivity : ToolsBaseActivity() {

    override fun isBindEventBus(): Boolean {
        return false
    }
    override fun getContentLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun init() {
        // The order of this array is the page order, and its last index decides where the button
        // appears.
        val imageIdArray = intArrayOf(R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3)
        val mList = ArrayList<View>()
        // One LayoutParams instance is shared by every page image, so each image fills the pager.
        val mParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        for (aImageIdArray in imageIdArray) {
            val mImage = ImageView(this)
            mImage.layoutParams = mParams
            // A background drawable is drawn to fill the view's bounds.
            mImage.setBackgroundResource(aImageIdArray)
            mList.add(mImage)
        }
        guide_vp.adapter = GuidePagerAdapter(mList)
        guide_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(p0: Int) {
                // With three images, the button is shown only when page index 2 is selected and
                // hidden on pages 0 and 1.
                if (p0 == imageIdArray.size - 1) {
                    iv_gomain.visibility = View.VISIBLE
                } else {
                    iv_gomain.visibility = View.GONE
                }
            }

        })
        iv_gomain.onClick {
            if (InfoUtils.isLogin()) {
                readyGo(MainActivity::class.java)
            } else {
                readyGo(WXLoginActivity::class.java)
            }
            // saveDown runs after the next screen is started and before finish(), so the guide is
            // closed for either branch.
            InfoUtils.saveDown()
            finish()
        }
    }

    /**
     * No events are handled here.
     */
    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

}

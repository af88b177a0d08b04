/*
 * Shows a swipeable full-screen gallery of step images passed in through the launching intent,
 * starting at a given index. init reads the "index" and "stepList" extras, hands the list to
 * SamplePagerAdapter, and keeps the title, counter and step description in step with the selected
 * page through a page change listener. The position field is written both by init and by that
 * listener. Tapping any image or the left icon closes the screen.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.mvp.model.Step
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.widget.PhotoViewPager
import uk.co.senab.photoview.PhotoView

class BankImageActivity : ToolsBaseActivity() {

    /**
     * Holds the Parcelable steps from the intent; each page's image comes from stepImg and its
     * caption from stepMsg.
     */
    private var stepList: ArrayList<Step>? = null
    private var position = -1

    @SuppressLint("SetTextI18n")
    override fun init() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener { finish() }
        // The extras bundle is forced non-null, so launching without extras throws; a missing
        // "index" key reads as 0.
        position = intent.extras!!.getInt("index")
        stepList = intent.extras!!.getParcelableArrayList<Step>("stepList")
        // With no steps, or an index outside 0 to size-1, init returns early, so no adapter is set
        // and the texts keep their layout values.
        if (stepList == null || stepList!!.size == 0 || position < 0 || position >= stepList!!.size) {
            return
        }
        // The counter is one-based, e.g. index 2 of five steps shows "3/5".
        findViewById<TextView>(R.id.tv_title).text = """${position + 1}/${stepList?.size}"""
        val samplePagerAdapter = SamplePagerAdapter(stepList!!)
        findViewById<PhotoViewPager>(R.id.view_pager).adapter = samplePagerAdapter
        findViewById<TextView>(R.id.tv_num).text = """${position + 1}/${stepList?.size}"""
        findViewById<TextView>(R.id.tv_describe).text = stepList!![position].stepMsg
        findViewById<PhotoViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                this@BankImageActivity.position = position
                findViewById<TextView>(R.id.tv_title).text = """${position + 1}/${stepList?.size}"""
                findViewById<TextView>(R.id.tv_num).text = """${position + 1}/${stepList?.size}"""
                findViewById<TextView>(R.id.tv_describe).text = stepList!![position].stepMsg
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // The texts for the starting index are already written above, so they are correct whether
        // or not this jump triggers onPageSelected.
        findViewById<PhotoViewPager>(R.id.view_pager).currentItem = position
    }


    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_bank_image
    }

    /**
     * 展示大图adapter
     */
    inner class SamplePagerAdapter(var mList: ArrayList<Step>?) : PagerAdapter() {

        override fun getCount(): Int {
            if (mList == null)
                return 0
            else
                return mList!!.size
        }

        /**
         * instantiateItem returns the PhotoView itself as the page key, so an identity check
         * matches a page to its view.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        @SuppressLint("SetTextI18n")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(container.context)
            photoView.setOnPhotoTapListener { view, x, y -> finish() }
            photoView.setOnClickListener {
                finish()
            }
            // Loads this page's step image into the view before the view is attached to the
            // container.
            GlideUtils.getInstance().initImage(this@BankImageActivity, mList!![position].stepImg, photoView)
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // obj is the PhotoView that instantiateItem returned, so the cast holds.
            container.removeView(obj as View)
        }
    }
}

/*
 * Fires onLoading when a list laid out by a LinearLayoutManager shows its last item while being
 * dragged or flung. onScrollStateChanged records whether scrolling is under way. onScrolled reads
 * the item count and last visible position and compares them. Loading triggers only after a drag
 * or settle state has been seen.
 */
package ixrovik.mimibao.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ixrovik.mimibao.utils.MyLog

abstract class onLoadMoreListener : RecyclerView.OnScrollListener() {
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var lastItem: Int = 0
    private var countItem: Int = 0
    private var isScolled: Boolean = false


    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        isScolled = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING
        MyLog.i("滑动的状态值是$isScolled")
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (recyclerView.layoutManager is LinearLayoutManager) {
            layoutManager = recyclerView.layoutManager
            countItem = layoutManager!!.getItemCount()
            lastItem = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        }
        // Load more once the last item becomes visible while scrolling
        if (isScolled && countItem != lastItem) {
            // Example: with 20 items and position 19 visible, onLoading(20, 19) runs. With a
            // non-linear layout manager, values from an earlier call stay.
            if (lastItem == countItem - 1) {
                onLoading(countItem, lastItem)
            }
        }
    }

    protected abstract fun onLoading(countItem: Int, lastItem: Int)
}

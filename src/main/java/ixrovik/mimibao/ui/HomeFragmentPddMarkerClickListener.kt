/*
 * Opens DivideMoneyActivity for result when the clicked marker's id equals pddId, using the
 * fragment held by the given PddGoldNumListener, its LOOK_AD_SUCCESS request code and the stored
 * bundle. The fields are filled in init from the constructor arguments.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.Marker

class HomeFragmentPddMarkerClickListener(listener: PddGoldNumListener, pddId: String, bundle: Bundle) : BaiduMap.OnMarkerClickListener{
    private val listener: PddGoldNumListener
    private val pddId: String
    private val bundle: Bundle
    override fun onMarkerClick(marker: Marker): Boolean {
        if (pddId == marker.id) {
            listener.fragment.readyGoForResult(DivideMoneyActivity::class.java, listener.fragment.LOOK_AD_SUCCESS, bundle)
        }
        // False is returned whether or not the marker matched.
        return false
    }

    init {
        this.listener = listener
        this.pddId = pddId
        this.bundle = bundle
    }
}

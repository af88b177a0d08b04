/*
 * Handles Baidu map marker taps by starting DivideMoneyActivity for result with the stored bundle,
 * but only when the tapped marker's id matches the stored id.
 */
package ixrovik.mimibao.ui

import android.os.Bundle

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.Marker

class TeamGoldNumMarkerListener(private val listener: TeamGoldNumListener, private val id: String, private val bundle: Bundle) : BaiduMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
        if (id == marker.id) {
            listener.fragment.readyGoForResult(DivideMoneyActivity::class.java, listener.fragment.LOOK_AD_SUCCESS, bundle)
        }

        return false
    }

}

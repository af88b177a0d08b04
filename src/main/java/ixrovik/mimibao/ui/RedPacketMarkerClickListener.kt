/*
 * Starts RedPacketDetailActivity for the fragment's LOOK_AD_SUCCESS result, passing the Bundle,
 * but only for the marker whose id it holds.
 */
package ixrovik.mimibao.ui

import android.os.Bundle

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.Marker

class RedPacketMarkerClickListener(private val page: RedPageListener, private val id:String , private val bundle: Bundle): BaiduMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker?): Boolean {
        // A null marker throws; a marker with any other id is ignored.
        if(id == marker!!.id){
            page.fragment.readyGoForResult(RedPacketDetailActivity::class.java,page.fragment.LOOK_AD_SUCCESS,bundle)
        }
        return false
    }
}

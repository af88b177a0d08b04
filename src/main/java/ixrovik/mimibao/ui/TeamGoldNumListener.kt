/*
 * Turns a red packet list response into Baidu map markers scattered around the location held by
 * HomeFragment. For each packet it picks a random spot within latDiffrent and lngDiffrent of that
 * point. It then builds marker options carrying the packet's recordId and cashbackMoney, adds the
 * marker to the fragment's map and passes that marker's id and extras to a
 * TeamGoldNumMarkerListener. The fragment's latitude, longtitude and mBaiduMap are read with !!,
 * so they must be set before a response arrives.
 */
package ixrovik.mimibao.ui

import android.os.Bundle

import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng

import java.util.Random

import ixrovik.mimibao.R
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacketList

class TeamGoldNumListener(val fragment: HomeFragment) : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>> {

    override fun onNext(t: BaseModel<RedPacketList>?) {
        // Markers are added only for a successful response with at least one packet, and anything
        // else leaves the map unchanged.
        if (t!!.isSuccess && (t.data.list != null && t.data.list.size != 0)) {
            val bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.iv_home_team_gold_bg)
            val random = Random()
            val count = t.data.list.size
            for (i in 0..(count - 1)) {
                val item = t.data.list[i]
                // i1 and i2 set the offsets in hundredths of the range, so with latDiffrent 0.01
                // and i1 = 50 the latitude moves by 0.005. i3 picks one of four sign combinations.
                val i1 = random.nextInt(100)
                val i2 = random.nextInt(100)
                val i3 = random.nextInt(4)
                val la = fragment.latitude!!
                val lo = fragment.longtitude!!
                val latDiffrent = fragment.latDiffrent
                val lngDiffrent = fragment.lngDiffrent
                // Scatter the marker randomly in one of the four quadrants around the current location
                val position = when (i3) {
                    0 -> LatLng(la + latDiffrent * i1 / 100.0, lo + lngDiffrent * i2 / 100)
                    1 -> LatLng(la + latDiffrent * i1 / 100.0, lo - lngDiffrent * i2 / 100)
                    2 -> LatLng(la - latDiffrent * i1 / 100.0, lo + lngDiffrent * i2 / 100)
                    else -> LatLng(la - latDiffrent * i1 / 100.0, lo - lngDiffrent * i2 / 100)
                }
                // Each packet placed here gets category "4" before its extras are built.
                item.packetCategory = "4"
                val extraData = Bundle()
                extraData.putString("recordId", item.recordId)
                extraData.putString("type", "0")
                extraData.putString("cashbackMoney", item.cashbackMoney)
                fragment.markerOptionsHB = MarkerOptions()
                        .icon(bitmap)
                        .scaleX(1.2f)
                        .scaleY(1.2f)
                        .position(position)
                        .extraInfo(extraData)
                val marker = fragment.mBaiduMap!!.addOverlay(fragment.markerOptionsHB) as Marker
                val id = marker.id
                fragment.mBaiduMap!!.setOnMarkerClickListener(TeamGoldNumMarkerListener(this, id, extraData))
            }
        }
    }

    /**
     * Errors are ignored, so a failed request places no markers.
     */
    override fun onError(e: Throwable?) {
    }

}

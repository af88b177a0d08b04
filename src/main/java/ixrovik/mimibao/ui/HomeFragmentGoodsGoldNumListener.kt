/*
 * Places red-packet markers on the Baidu map at random points around the fragment's stored
 * location. For each packet it picks a random fraction of latDiffrent and lngDiffrent and a random
 * quadrant, then builds a Bundle with recordId, type and cashbackMoney. It attaches that bundle to
 * a marker and adds the marker to the map. A click listener set on the map compares the clicked
 * marker's id with the captured id and opens DivideMoneyActivity for result. The fragment's
 * latitude, longtitude and mBaiduMap must be set before a response arrives.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import java.util.Random
import ixrovik.mimibao.R
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacketList

class HomeFragmentGoodsGoldNumListener(private val fragment: HomeFragment) : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>> {
    override fun onNext(list: BaseModel<RedPacketList>?) {
        // A null data list, a failed response or an empty list returns before any marker is drawn.
        if (!list!!.isSuccess || list.data.list == null || list.data.list.size == 0) return
        val bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.iv_home_goods_gold_bg)
        //初始化坐标随机数
        val random = Random()
        for (i in 0 until list.data.list.size) {
            val redPacketShow = list.data.list[i]
            // lat and lon fall in 0..99 and are used as hundredths of the allowed span, so a
            // marker never reaches the full offset.
            val lat = random.nextInt(100)
            val lon = random.nextInt(100)
            // position 0..3 picks the sign pair: 0 is (+,+), 1 is (+,−), 2 is (−,+), and any other
            // value is (−,−).
            val position = random.nextInt(4)
            val latLng: LatLng
            // Example: latitude 30.0, latDiffrent 0.01, lat 50 and position 2 give 30.0 −
            // 0.01·50/100.0 = 29.995.
            latLng = when (position) {
                0 -> LatLng(fragment.latitude!! + fragment.latDiffrent * lat / 100.0, fragment.longtitude!! + fragment.lngDiffrent * lon / 100)
                1 -> LatLng(fragment.latitude!! + fragment.latDiffrent * lat / 100.0, fragment.longtitude!! - fragment.lngDiffrent * lon / 100)
                2 -> LatLng(fragment.latitude!! - fragment.latDiffrent * lat / 100.0, fragment.longtitude!! + fragment.lngDiffrent * lon / 100)
                else -> LatLng(fragment.latitude!! - fragment.latDiffrent * lat / 100.0, fragment.longtitude!! - fragment.lngDiffrent * lon / 100)
            }
            redPacketShow.packetCategory = "4"
            val bundle = Bundle()
            bundle.putString("recordId", redPacketShow.recordId)
            bundle.putString("type", "2")
            bundle.putString("cashbackMoney", redPacketShow.cashbackMoney)
            // The options are stored on the fragment on each pass, so after the loop
            // markerOptionsHB holds the last packet's options.
            fragment.markerOptionsHB = MarkerOptions()
                    .icon(bitmap)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .position(latLng).extraInfo(bundle)
            // The cast and mBaiduMap!! throw if addOverlay returns something else or the map is
            // null.
            val mMarker = fragment.mBaiduMap!!.addOverlay(fragment.markerOptionsHB) as Marker
            val pddId = mMarker.id
            // The listener captures this iteration's marker id and bundle; it acts only when the
            // clicked marker's id equals that id, and returns false either way.
            fragment.mBaiduMap!!.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
                override fun onMarkerClick(marker: Marker): Boolean {
                    if (pddId == marker.id) {
                        fragment.readyGoForResult(DivideMoneyActivity::class.java, fragment.LOOK_AD_SUCCESS, bundle)
                    }
                    return false
                }
            })
        }
    }

    override fun onError(e: Throwable?) {

    }
}

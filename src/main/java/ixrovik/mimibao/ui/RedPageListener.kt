/*
 * Turns a red-packet list response into Baidu map overlays around the user's position, which
 * HomeFragment holds. On success it clears the map and draws a circle and a marker at
 * fragment.latLng. It then gathers the list, nation, city and district packets into one list; the
 * last three groups get random coordinates near the fragment's latitude and longtitude, written
 * back into packetLat and packetLng. Each gathered packet of a known category becomes a marker
 * that carries a Bundle, with a category-specific click listener keyed to that marker's id. It
 * also records the first packet id on the fragment, then asks the fragment to run its gold-count
 * init methods.
 */
package ixrovik.mimibao.ui

import android.os.Bundle

import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng

import java.util.ArrayList
import java.util.Random

import ixrovik.mimibao.R
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.mvp.model.RedPacketList

/**
 * Receives the results of a ProgressSubscriber request; the fragment supplies the map, the centre
 * position and the offset ranges, and also receives the state this listener writes back.
 */
class RedPageListener(val fragment: HomeFragment) : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>> {
    /**
     * Errors are ignored, so the map and fragment.packetId keep whatever they held before.
     */
    override fun onError(t: Throwable?) {
    }

    override fun onNext(t: BaseModel<RedPacketList>?) {
        // A null response throws here through !!, while an unsuccessful one only clears packetId
        // in the else branch and leaves the map as it was.
        if (t!!.isSuccess) {
            // Clearing first removes every overlay from the previous response, so markers do not
            // pile up across refreshes.
            fragment.mBaiduMap!!.clear()
            // The circle marks the area around the user; in the Baidu map API the radius of 1000
            // is in metres.
            val circle = CircleOptions().fillColor((0x184D73B3).toInt()).center(fragment.latLng)
                    .stroke(Stroke(1, (0x384D73B3).toInt())).radius(1000)
            val bitmap = BitmapDescriptorFactory
                    .fromResource(R.mipmap.dian)
            val ooD = MarkerOptions().icon(bitmap).position(fragment.latLng)
            val random = Random()
            fragment.mBaiduMap!!.addOverlay(circle)
            fragment.mBaiduMap!!.addOverlay(ooD)
            // Packets from list keep their server coordinates, while the other three groups are
            // positioned locally before being appended, in the order list, nation, city, district.
            val packetList = ArrayList<RedPacket>()

            if (t.data.list.isNotEmpty()) {
                packetList.addAll(t.data.list)
            }

            if (t.data.nation.isNotEmpty()) {
                val nationSize = t.data.nation.size
                for (index in 0 until nationSize) {
                    // Each offset is a random percentage from 0 to 99 of latDiffrent or
                    // lngDiffrent, so on each axis a packet lands within one such span of the
                    // centre.
                    val latBeishu = random.nextInt(100)
                    val lngBeiShu = random.nextInt(100)
                    // Nation packets get a random quadrant: 0 adds to both axes, 1 adds latitude
                    // and subtracts longitude, 2 subtracts latitude and adds longitude, and 3
                    // subtracts both.
                    val arrayPosition = random.nextInt(4)
                    val latLng2 = when (arrayPosition) {
                        // For example, latitude 30.0 with latDiffrent 0.01 and latBeishu 50 gives
                        // 30.0 + 0.01 * 50 / 100 = 30.005.
                        0 -> LatLng(fragment.latitude!! + fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! + fragment.lngDiffrent * lngBeiShu / 100)
                        1 -> LatLng(fragment.latitude!! + fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! - fragment.lngDiffrent * lngBeiShu / 100)
                        2 -> LatLng(fragment.latitude!! - fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! + fragment.lngDiffrent * lngBeiShu / 100)
                        else -> LatLng(fragment.latitude!! - fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! - fragment.lngDiffrent * lngBeiShu / 100)
                    }
                    // The position is stored as a string on the packet, and the marker loop below
                    // reads it back from there.
                    t.data.nation[index].packetLat = latLng2.latitude.toString()
                    t.data.nation[index].packetLng = latLng2.longitude.toString()
                }
                packetList.addAll(t.data.nation)
            }

            if (t.data.city.isNotEmpty()) {
                val citySize = t.data.city.size
                for (index in 0 until citySize) {
                    val latBeishu = random.nextInt(100)
                    val lngBeiShu = random.nextInt(100)
                    // City packets cycle through the quadrants by index instead of at random, so
                    // indices 0, 4 and 8 share the +lat/+lng quadrant and consecutive packets
                    // spread around the centre.
                    val arrayPosition = index % 4
                    val latLng2 = when (arrayPosition) {
                        0 -> LatLng(fragment.latitude!! + fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! + fragment.lngDiffrent * lngBeiShu / 100)
                        1 -> LatLng(fragment.latitude!! + fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! - fragment.lngDiffrent * lngBeiShu / 100)
                        2 -> LatLng(fragment.latitude!! - fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! + fragment.lngDiffrent * lngBeiShu / 100)
                        else -> LatLng(fragment.latitude!! - fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! - fragment.lngDiffrent * lngBeiShu / 100)
                    }
                    t.data.city[index].packetLat = latLng2.latitude.toString()
                    t.data.city[index].packetLng = latLng2.longitude.toString()
                }
                packetList.addAll(t.data.city)
            }

            if (t.data.district.isNotEmpty()) {
                val districtSize = t.data.district.size
                for (index in 0 until districtSize) {
                    val latBeishu = random.nextInt(100)
                    val lngBeiShu = random.nextInt(100)
                    // District packets use the same index-based quadrant cycle as city packets.
                    val arrayPosition = index % 4
                    val latLng2 = when (arrayPosition) {
                        0 -> LatLng(fragment.latitude!! + fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! + fragment.lngDiffrent * lngBeiShu / 100)
                        1 -> LatLng(fragment.latitude!! + fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! - fragment.lngDiffrent * lngBeiShu / 100)
                        2 -> LatLng(fragment.latitude!! - fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! + fragment.lngDiffrent * lngBeiShu / 100)
                        else -> LatLng(fragment.latitude!! - fragment.latDiffrent * latBeishu / 100.toDouble(), fragment.longtitude!! - fragment.lngDiffrent * lngBeiShu / 100)
                    }
                    t.data.district[index].packetLat = latLng2.latitude.toString()
                    t.data.district[index].packetLng = latLng2.longitude.toString()
                }
                packetList.addAll(t.data.district)
            }

            if (packetList.isNotEmpty()) {
                // The first gathered packet's id is kept on the fragment, so when list is
                // non-empty that id comes from list.
                fragment.packetId = packetList[0].packetId
                //红包背景图
                val bdBg1 = BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_red_packet_bg)
                //红包背景2 图
                val bdBg2 = BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_task_red_packet_bg)
                //红包背景3 图
                val bdBg3 = BitmapDescriptorFactory
                        .fromResource(R.mipmap.iv_home_transpond_red_packet_bg)
                //优品背景4 图
                val bdBg4 = BitmapDescriptorFactory
                        .fromResource(R.mipmap.iv_home_good_bg)
                // Only categories 0, 1, -2 and 3 produce a marker; packets with any other category
                // are skipped without notice.
                for (packet in packetList) {
                    if (packet.packetCategory == "0") {
                        // The bundle is attached to the marker as extraInfo and is also handed to
                        // the click listener, always with packetStatus 0.
                        val bundle = Bundle()
                        bundle.putString("packetId", packet.packetId)
                        bundle.putString("packetStatus", "0")
                        val latLng = LatLng(packet.packetLat.toDouble(), packet.packetLng.toDouble())
                        fragment.markerOptionsHB = MarkerOptions().icon(bdBg1).scaleX(0.8f).scaleY(0.8f).position(latLng).extraInfo(bundle)
                        val marker = fragment.mBaiduMap!!.addOverlay(fragment.markerOptionsHB) as Marker
                        // The marker id lets the click listener react only to taps on this
                        // particular marker.
                        val id = marker.id
                        fragment.mBaiduMap!!.setOnMarkerClickListener(RedPacketMarkerClickListener(this, id, bundle))
                    } else if (packet.packetCategory == "1") {
                        val bundle = Bundle()
                        bundle.putString("packetId", packet.packetId)
                        bundle.putString("packetStatus", "0")
                        val latLng = LatLng(packet.packetLat.toDouble(), packet.packetLng.toDouble())
                        // Category 1 differs from category 0 only in its background image and in
                        // using TaskRedPacketMarkerClickListener.
                        fragment.markerOptionsHB = MarkerOptions().icon(bdBg2).scaleX(0.8f).scaleY(0.8f).position(latLng).extraInfo(bundle)
                        val marker = fragment.mBaiduMap!!.addOverlay(fragment.markerOptionsHB) as Marker
                        val id = marker.id
                        fragment.mBaiduMap!!.setOnMarkerClickListener(TaskRedPacketMarkerClickListener(this, id, bundle))
                    } else if (packet.packetCategory == "-2") {
                        val bundle = Bundle()
                        bundle.putString("packetId", packet.packetId)
                        bundle.putString("packetStatus", "0")
                        val latLng = LatLng(packet.packetLat.toDouble(), packet.packetLng.toDouble())
                        // Category -2 uses the third background and
                        // TransmitRedPacketMarkerClickListener.
                        fragment.markerOptionsHB = MarkerOptions().icon(bdBg3).scaleX(0.8f).scaleY(0.8f).position(latLng).extraInfo(bundle)
                        val marker = fragment.mBaiduMap!!.addOverlay(fragment.markerOptionsHB) as Marker
                        val id = marker.id
                        fragment.mBaiduMap!!.setOnMarkerClickListener(TransmitRedPacketMarkerClickListener(this, id, bundle))
                    } else if (packet.packetCategory == "3") {
                        val bundle = Bundle()
                        bundle.putString("packetId", packet.packetId)
                        bundle.putString("packetStatus", "0")
                        val latLng = LatLng(packet.packetLat.toDouble(), packet.packetLng.toDouble())
                        // Category 3 uses the goods background and
                        // RedPacketBannerMarkerClickListener.
                        fragment.markerOptionsHB = MarkerOptions().icon(bdBg4).scaleX(0.8f).scaleY(0.8f).position(latLng).extraInfo(bundle)
                        val marker = fragment.mBaiduMap!!.addOverlay(fragment.markerOptionsHB) as Marker
                        val id = marker.id
                        fragment.mBaiduMap!!.setOnMarkerClickListener(RedPacketBannerMarkerClickListener(this, id, bundle))
                    }
                }
            } else {
                // An empty result resets packetId, so the fragment no longer points at a packet
                // from an earlier response.
                fragment.packetId = ""
            }
            // These refreshes run only after a successful response, whether or not it contained
            // any packets.
            fragment.initGoldNum()
            fragment.initTeamGoldNum()
            fragment.initPddGoldNum()
            fragment.initGoodsGoldNum()
        } else {
            fragment.packetId = ""
        }
    }
}

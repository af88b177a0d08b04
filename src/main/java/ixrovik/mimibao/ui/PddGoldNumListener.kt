/*
 * Scatters one gold-background marker for each red packet in a successful response at a random
 * point around the fragment's position on the Baidu map. Each marker carries a Bundle with the
 * packet's record id and cashback money. Each marker also gets a click listener keyed to its own
 * marker id.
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

class PddGoldNumListener(val fragment: HomeFragment): ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>> {
    override fun onNext(t: BaseModel<RedPacketList>?) {
        // t!! throws if the subscriber delivers null; a failed response adds nothing.
        if (t!!.isSuccess){
            // A null or empty list skips all map work.
            if (t.data.list != null && t.data.list.size != 0) {
                // One bitmap descriptor is built once and shared by every marker in the loop.
                var bimap = BitmapDescriptorFactory
                        .fromResource(R.mipmap.iv_home_pdd_gold_bg)
                val random = Random()
                //配置覆盖物信息
                for (i in 0 until  t.data.list.size) {
                    val model=t.data.list[i]
                    // Each offset is 0 to 99, so a marker lies within latDiffrent and lngDiffrent
                    // of the fragment's position.
                    val latDiffrentNum=random.nextInt(100)
                    val lngDiffrentNum=random.nextInt(100)
                    // The value 0 to 3 picks the sign of each offset. For example, type 1 with
                    // offsets 30 and 70 gives latitude + latDiffrent*30/100 and longitude −
                    // lngDiffrent*70/100.
                    val type=random.nextInt(4)
                    var latLngTemp:LatLng?=null
                    when(type){
                        0->{
                            latLngTemp= LatLng(fragment.latitude!!+fragment.latDiffrent*latDiffrentNum/100
                                    ,fragment.longtitude!!+fragment.lngDiffrent*lngDiffrentNum/100)
                        }
                        1->{
                            latLngTemp = LatLng(fragment.latitude!!+ fragment.latDiffrent*latDiffrentNum/100
                                    ,fragment.longtitude!!- fragment.lngDiffrent*lngDiffrentNum/100)

                        }
                        2->{
                            latLngTemp = LatLng(fragment.latitude!!- fragment.latDiffrent*latDiffrentNum/100
                                    ,fragment.longtitude!!+ fragment.lngDiffrent*lngDiffrentNum/100)
                        }
                        else-> latLngTemp = LatLng(fragment.latitude!!- fragment.latDiffrent*latDiffrentNum/100
                                ,fragment.longtitude!!- fragment.lngDiffrent*lngDiffrentNum/100)
                    }

                    // This changes the model held in the response list itself.
                    model.packetCategory="4"
                    var bundle = Bundle()
                    bundle.putString("recordId",model.recordId)
                    bundle.putString("type","1")
                    bundle.putString("cashbackMoney",model.cashbackMoney)

                    // markerOptionsHB is overwritten on each pass, so afterwards it holds the last
                    // packet's options.
                    fragment.markerOptionsHB = MarkerOptions()


                            .icon(bimap)
                            .scaleX(1.2f)
                            .scaleY(1.2f)
                            .position(latLngTemp).extraInfo(bundle)

                    // The overlay is cast to Marker so its id can be read for the click listener.
                    var marker= fragment.mBaiduMap!!.addOverlay(fragment.markerOptionsHB) as Marker
                    val id=marker.id
                    fragment.mBaiduMap!!.setOnMarkerClickListener(HomeFragmentPddMarkerClickListener(this,id,bundle))

                }
            }
        }

    }

    override fun onError(t: Throwable?) {
        
    }
}

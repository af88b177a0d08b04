/*
 * Shows one red packet's position on a Baidu map and offers navigation to it through whichever of
 * three map apps is installed. init reads the RedPacket from the intent extras, centres the map on
 * its coordinates and builds a Navigation object from the same fields. Tapping the navigation icon
 * passes that object to checkMap, which lists the installed apps and hands the chosen one to
 * Utils.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.os.Bundle
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import kotlinx.android.synthetic.main.navigation_activity.*
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.mvp.model.Navigation
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.Utils

class NavigationActivity : ToolsBaseActivity() {
    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

    override fun init() {
        iv_back.onClick { finish() }

        val intent = intent
        // The starting intent must carry a Serializable RedPacket under "redPacket". A missing
        // extra or a different type throws here.
        val redPacket = intent.extras!!.getSerializable("redPacket") as RedPacket

        chooseMyLocation(redPacket)
        tv_address.text = redPacket.packetAddressRecommend
        tv_content.text = redPacket.packetAddress

        // Built once, so every tap on the navigation icon reuses the same target.
        val navigation = Navigation()
        navigation.lat = redPacket.packetLat
        navigation.lng = redPacket.packetLng
        navigation.address = redPacket.packetAddressRecommend

        iv_navigation.onClick {
            checkMap(navigation)
        }
    }

    private fun chooseMyLocation(redPacket:RedPacket) {
        val mMapView = findViewById<MapView>(R.id.mapView)
        val mBaiduMap = mMapView.map
        //开启地图的定位图层
        mBaiduMap.isMyLocationEnabled = true

        // 设置定位数据
        mBaiduMap.setMyLocationData(
                MyLocationData.Builder()
                        .latitude(redPacket.packetLat.toDouble())
                        .longitude(redPacket.packetLng.toDouble())
                        .build()
        )

        val ll = LatLng(redPacket.packetLat.toDouble(),redPacket.packetLng.toDouble())
        // Moves to a close view at zoom 18 centred on the packet, using an animated transition.
        val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(ll).zoom(18f).build())
        mBaiduMap.animateMapStatus(mapStatusUpdate)

        //构建定位图标
        val bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.iv_location)

        //设置 定位模式 跟随
        mBaiduMap.setMyLocationConfigeration(MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, bitmap))

    }

    private fun checkMap(navigation: Navigation){
        // Names are added in a fixed order (Baidu, Tencent, Gaode) and only for apps that Utils
        // reports as installed. The dialog receives them in that order.
        val strings = ArrayList<String>()
        val context: Context = this
        if (Utils.haveBaiduMap(context)){
            strings.add("百度地图")
        }
        if (Utils.haveQQMap(context)){
            strings.add("腾讯地图")
        }
        if (Utils.haveGaoDeMap(context)){
            strings.add("高德地图")
        }

        // With no map app installed, only a notice without a cancel button is shown.
        if (strings.size == 0){
            val fragment = MyDialogFragment()
            fragment.setShowCancel(false)
            fragment.setContent("暂未安装地图、无法导航")
            fragment.show(supportFragmentManager,"myDialogFragment")
        }else{
            val fragment = ReportDialogFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("strings",strings)

            fragment.arguments = bundle
            fragment.show(supportFragmentManager,"reportDialogFragment")
            fragment.setOnItemClickListener(object : ReportDialogFragment.ItemClickListener{
                override fun onItemClick(position: Int) {
                    // The clicked position is mapped back through strings rather than a fixed
                    // index. For example, with only Tencent and Gaode installed, position 0 opens
                    // Tencent.
                    when(strings[position]){
                        "百度地图" -> Utils.goBaiduMap(this@NavigationActivity, navigation)
                        "腾讯地图" -> Utils.goQQMap(this@NavigationActivity, navigation)
                        "高德地图" -> Utils.goGaoDe(this@NavigationActivity, navigation)
                    }

                }

            })
        }

    }

    override fun getContentLayoutId(): Int {
        return R.layout.navigation_activity
    }

}

/*
 * Lets the user pick a nearby point of interest on a Baidu map and hand it back to the calling
 * screen. Once the location permissions are granted, the location client reports fixes to
 * MyLocationListenner, which moves the camera, saves the coordinates and, on the first fix only,
 * drops a marker and starts a reverse geocode. Map taps and POI taps also clear the map, place a
 * marker and call search. The geocoder answers in onGetReverseGeoCodeResult, which refills mData
 * through initAdapter and clears the selection. Tapping a row sets position, and tv_ok returns
 * mData[position] as a result. mBaiduMap and geoCoder stay null until the permission callback has
 * run.
 */
package ixrovik.mimibao.ui

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.tbruyelle.rxpermissions.RxPermissions
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_location.*

import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.MyApplication
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.InfoUtils

/**
 * Registers itself as the map-status and geocoder listener inside the permission callback, so
 * neither set of callbacks fires before permissions are granted.
 */
class LocationActivity : ToolsBaseActivity(), BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {

    // 定位相关

    private var commonAdapter: CommonAdapter<PoiInfo>? = null
    /**
     * Created only when permissions are granted, so onDestroy must tolerate null here.
     */
    internal var mLocClient: LocationClient? = null
    internal var geoCoder: GeoCoder? = null

    private var isFirst = true
    /**
     * Overwritten on every fix and saved as text through InfoUtils.
     */
    private var latitude: Double? = 0.0
    private var longtitude: Double? = 0.0
    internal var mBaiduMap: BaiduMap? = null
    var mCurrentMarker: BitmapDescriptor? = null
    /**
     * Stays null until the first location fix arrives.
     */
    internal var latLng: LatLng? = null
    /**
     * Starts at 16 during setup and then follows every camera change through onMapStatusChange;
     * each later fix reuses it, so the camera keeps the user's zoom.
     */
    internal var zoomLevel: Float = 0.toFloat()
    /**
     * True until the first fix, so only that fix places a marker and starts a reverse geocode;
     * later fixes leave the user's marker alone.
     */
    private var flag = true
    private val markerOptionsHB: MarkerOptions? = null
    /**
     * Index of the selected row in mData, or -1 for none; tv_ok returns a result only when it is
     * not -1.
     */
    private var position = -1
    /**
     * The adapter is built on this same list instance, so clearing and refilling it in initAdapter
     * changes what the list shows.
     */
    private var mData: ArrayList<PoiInfo> = ArrayList()

    override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {

    }

    /**
     * Ignores results that are null or carry an error, so a failed lookup leaves the previous list
     * on screen.
     */
    override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
        if (reverseGeoCodeResult != null && reverseGeoCodeResult!!.error == SearchResult.ERRORNO.NO_ERROR) {
            if (reverseGeoCodeResult != null && reverseGeoCodeResult!!.error == SearchResult.ERRORNO.NO_ERROR) {
                val mData = reverseGeoCodeResult!!.getPoiList()
                initAdapter(mData)
            }
        }
    }

    override fun onMapStatusChangeStart(mapStatus: MapStatus?) {

    }

    /**
     * Fires while the camera moves, including the animations started by the location listener, and
     * keeps zoomLevel in step.
     */
    override fun onMapStatusChange(mapStatus: MapStatus?) {
        zoomLevel = mapStatus!!.zoom
    }

    override fun onMapStatusChangeFinish(mapStatus: MapStatus?) {

    }

    override fun onMapStatusChangeStart(mapStatus: MapStatus?, i: Int) {

    }

    override fun init() {
        checkBaiDuPermission()
        iv_left.onClick { finish() }
        // With nothing selected the activity finishes without setResult, so the caller gets
        // Android's default RESULT_CANCELED.
        tv_ok.onClick {
            if (position != -1) {
                var intent: Intent = Intent()
                // The chosen PoiInfo is returned under the key "poiInfo".
                intent.putExtra("poiInfo", mData.get(position))
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun checkBaiDuPermission() {
        RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
            // RxPermissions emits true only when every requested permission is granted; otherwise
            // the map is never set up and only a toast is shown.
            if (it) {
                // mBaiduMap is assigned first because the location listener and the click handlers
                // below dereference it.
                mBaiduMap = mapView.map
                mLocClient = LocationClient(MyApplication.context)
                mLocClient!!.registerLocationListener(MyLocationListenner())

                mapView.showScaleControl(false)
                mapView.showZoomControls(false)
                // 配置定位SDK参数
                val option = LocationClientOption()
                // 是否打开GPS
                option.setOpenGps(true)
                option.setCoorType("gcj02")
                // 设置扫描间隔，单位是毫秒 当<1000(1s)时，定时定位无效
                option.setScanSpan(1000)
                // 设置是否需要地址信息，默认为无地址
                option.setIsNeedAddress(true)
                option.setAddrType("all")
                option.setCoorType("gcj02")
                option.setPriority(LocationClientOption.GpsFirst)
                option.disableCache(false)
                option.setLocationNotify(true)
                // 设置是否需要返回位置的poi
                option.setIsNeedLocationPoiList(true)
                // Options are applied before start() so the client begins with them.
                mLocClient!!.setLocOption(option)
                // With a 1000 ms scan span, fixes keep arriving about once per second, and each
                // one re-centres the camera.
                mLocClient!!.start()

                //初始化地理编码模块
                geoCoder = GeoCoder.newInstance()
                // The listener is set before any search can run, so no reverse-geocode result is
                // lost.
                geoCoder!!.setOnGetGeoCodeResultListener(this)

                // 开启定位图层
                mBaiduMap!!.isMyLocationEnabled = true
                // 缩放等级
                zoomLevel = 16.0f
                // The target is whatever latLng holds at this moment, which is null until a fix
                // has come in; the first fix then moves the camera.
                val update = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder()
                        .target(latLng).zoom(zoomLevel).build())
                mBaiduMap!!.setMapStatus(update)

                mBaiduMap!!.setOnMapStatusChangeListener(this)


                // 直接点击地图启动逆地理编码
                mBaiduMap!!.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
                    override fun onMapClick(latLng: LatLng?) {
                        // Clearing first keeps only one marker on the map at a time.
                        mBaiduMap!!.clear()

                        // 显示覆盖物
                        val icon = BitmapDescriptorFactory
                                .fromResource(R.mipmap.iv_location)
                        val mOption = MarkerOptions().icon(icon)
                                .position(latLng)
                        mBaiduMap!!.addOverlay(mOption)


                        // The tapped point is reverse geocoded, and its POI list replaces the
                        // current list.
                        search(latLng!!)
                    }

                    override fun onMapPoiClick(mapPoi: MapPoi?) {
                        mBaiduMap!!.clear()
                        // 显示覆盖物
                        val icon = BitmapDescriptorFactory
                                .fromResource(R.mipmap.iv_location)
                        val mOption = MarkerOptions().icon(icon)
                                .position(mapPoi!!.getPosition())
                        mBaiduMap!!.addOverlay(mOption)

                        // Same steps as a plain map tap, but it uses the tapped POI's own
                        // position.
                        search(mapPoi!!.getPosition())
                    }
                })

            } else {
                toast("您拒绝了权限，为了方便获取您的位置，请在设置中打开")
            }
        }
    }

    internal fun search(latLng: LatLng) {
        // Needs geoCoder, so it can only run after permissions are granted; the answer arrives
        // asynchronously in onGetReverseGeoCodeResult.
        geoCoder!!.reverseGeoCode(ReverseGeoCodeOption().location(latLng))
    }


    /**
     * For example, a result with 5 POIs fills mData and sets position to -1, so no row shows
     * iv_check. Tapping row 2 sets position to 2, moves the marker to that POI and redraws the
     * list so only row 2 is checked. The adapter is created only once, but the layout manager,
     * adapter and click listener are assigned again on every call.
     */
    private fun initAdapter(it: MutableList<PoiInfo>) {
        mData.clear()
        mData.addAll(it)
        position = -1
        if (commonAdapter == null) {
            commonAdapter = object : CommonAdapter<PoiInfo>(this, R.layout.location_list_item, mData) {
                override fun convert(holder: ViewHolder?, t: PoiInfo?, position: Int) {
                    holder!!.setText(R.id.tv_title, t!!.name)
                            .setText(R.id.tv_Content, t!!.address)
                    // The parameter named position shadows the field, so the activity's selected
                    // index needs the qualified name.
                    if (this@LocationActivity.position == position) {
                        holder.setVisible(R.id.iv_check, true)
                    } else {
                        holder.setVisible(R.id.iv_check, false)
                    }
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                this@LocationActivity.position = position
                mBaiduMap!!.clear()
                // 显示覆盖物
                val icon = BitmapDescriptorFactory
                        .fromResource(R.mipmap.iv_location)
                val mOption = MarkerOptions().icon(icon)
                        .position(commonAdapter!!.getDatas().get(position).location)
                mBaiduMap!!.addOverlay(mOption)
                // Rebinds every row so the check mark moves from the old selection to the new one.
                commonAdapter!!.notifyDataSetChanged()
            }

            // Returning false leaves long presses unhandled.
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
    }


    /**
     * 自定义定位信息
     */
    inner class MyLocationListenner : BDLocationListener {

        /**
         * Runs for each fix from the location client: it updates the location layer data, records
         * and saves the coordinates, and animates the camera.
         */
        override fun onReceiveLocation(location: BDLocation?) {
            Log.d("mimibao", "定位成功")
            // The fix is dropped if the location or the map view is missing.
            if (location == null || mapView == null) {
                return
            }
            val locData = MyLocationData.Builder()
                    .accuracy(location.radius)
                    // 此处设置开发者获取到的定位方向数据
                    .direction(100f).latitude(location.latitude)
                    .longitude(location.longitude).build()
            mBaiduMap!!.setMyLocationData(locData)
            //定位的当前坐标
            latLng = LatLng(location.latitude, location.longitude)
            latitude = location.latitude
            longtitude = location.longitude
            //保存定位信息
            InfoUtils.saveLat(latitude.toString())
            InfoUtils.saveLng(longtitude.toString())

            // 地图移动到当前位置
            val builder = MapStatus.Builder()
            builder.target(latLng).zoom(16f)
            // Two animations are issued in a row: first to zoom 16, then to the current zoomLevel.
            // While zoomLevel is still 16 both have the same target.
            mBaiduMap!!.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            val update = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder()
                    .target(latLng).zoom(zoomLevel).build())
            mBaiduMap!!.animateMapStatus(update)
            // The location layer is switched off after each fix is applied.
            mBaiduMap!!.isMyLocationEnabled = false
            if (flag) {
                flag = false
                val icon = BitmapDescriptorFactory.fromResource(R.mipmap.iv_location)
                val mOption = MarkerOptions().icon(icon)
                        .position(latLng)
                mBaiduMap!!.addOverlay(mOption)

                // Runs once, so the list fills from the user's own position without a tap.
                search(latLng!!)
            }
        }

        fun onReceivePoi(poiLocation: BDLocation) {}
    }

    override fun onDestroy() {
        // The location client and geocoder are released before the map view; safe calls cover the
        // case where permission was denied and they were never created.
        mLocClient?.stop()
        geoCoder?.destroy()
        super.onDestroy()
        if (mapView != null) {
            mapView.onDestroy()
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes the lifecycle on to the MapView.
        if (mapView != null) {
            mapView.onResume()
        }
        isFirst = false
    }

    override fun onPause() {
        super.onPause()
        if (mapView != null) {
            mapView.onPause()
        }
    }

    override fun getContentLayoutId(): Int = R.layout.activity_location

    /**
     * This screen does not subscribe to the event bus, so onEventComming has nothing to handle.
     */
    override fun isBindEventBus(): Boolean = false

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }


}

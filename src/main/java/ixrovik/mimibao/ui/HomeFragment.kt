/*
 * Runs the home screen: a Baidu map centred on the device's location, a scrolling notice,
 * navigation buttons, and markers for red packets, ads and videos scattered near the user. init
 * checks that location services are on, and either asks for permissions at once or leaves that to
 * onResume; once every requested permission is granted, checkBaiDuPermission starts a
 * LocationClient that reports to MyLocationListenner every 1000 ms. Each fix recentres the map and
 * stores the coordinates in latitude, longtitude and latLng, and the first fix draws a 1000 m
 * circle and a marker and then calls initRedPage. Every marker method places points inside a box
 * of latDiffrent by lngDiffrent around latitude and longtitude, so if one runs before the first
 * fix it scatters its markers around 0.0, 0.0. onResume, onPause and onDestroyView drive the map
 * view's lifecycle, and the location client is stopped before the map view is destroyed.
 */
package ixrovik.mimibao.ui

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.Circle
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng
import com.tbruyelle.rxpermissions.RxPermissions
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.math.BigDecimal
import java.util.HashMap
import java.util.Random
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.fragment_home.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import rx.functions.Action1
import ixrovik.mimibao.MainActivity
import ixrovik.mimibao.MyApplication
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.Advertising
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.mvp.model.MenuList
import ixrovik.mimibao.mvp.model.Message
import ixrovik.mimibao.mvp.model.MiGoldInfo
import ixrovik.mimibao.mvp.model.Packet
import ixrovik.mimibao.mvp.model.RedPacketList
import ixrovik.mimibao.mvp.model.AdvertisingList
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.ui.dialog.VideoFragment
import ixrovik.mimibao.utils.CountDownUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.Utils

/**
 * The map status listener is used only to track zoom; it is registered in checkBaiDuPermission
 * after the permissions are granted.
 */
class HomeFragment : BaseFragment(),BaiduMap.OnMapStatusChangeListener {


    /**
     * Stays null until the permission callback creates it, which is why onDestroyView stops it
     * with a safe call.
     */
    var mLocClient: LocationClient?=null
    /**
     * Set on every location fix, and used as the centre of the circles drawn by
     * MyLocationListenner and RedPageListener.
     */
    var latLng:LatLng? =null
    /**
     * Assigned only in the permission callback; every later mBaiduMap!! use assumes the
     * permissions were granted and the map view existed at that time.
     */
    var mBaiduMap: BaiduMap? =null
    var mCurrentMarker: BitmapDescriptor? = null
    var markerOptionsHB: MarkerOptions? = null

    /**
     * Ad settings read by showQQVideo, showTTVideo and showSigVideo; while one is null, its method
     * adds no markers.
     */
    var qqAdvertising: Advertising?=null
    var ttAdvertising: Advertising?=null
    var sigAdvertising: Advertising?=null

    private var qqCount = 0
    private var ttCount = 0
    private var videoNum = 0

    @Override
    override fun onMapStatusChangeStart(mapStatus: MapStatus?) {

    }

    @Override
    override fun onMapStatusChangeStart(mapStatus: MapStatus?, p1: Int) {
    }

    @Override
    override fun onMapStatusChange(mapStatus: MapStatus?) {
        // Keeps the latest zoom so that MyLocationListenner's second animation recentres the map
        // without resetting a zoom the user chose. The !! assumes the map always passes a status.
        zoomLevel = mapStatus!!.zoom
    }


    @Override
    override fun onMapStatusChangeFinish(mapStatus: MapStatus?) {
    }

    /**
     * No events are handled, and isBindEventBus returns false.
     */
    override fun onEventComing(eventCenter: EventCenter<*>) {

    }

    /**
     * Dereferences view!! throughout, so it must run after the fragment's view has been created.
     */
    override fun init() {

        if (!Utils.isLocationEnabled(context)) {
            // type stays false while location services are off. onResume then makes the
            // permission request on the first resume once the services are on.
            type = false
            val dialog = MyDialogFragment()
            dialog.setTitle("提示")
            dialog.setOkContent("去设置")
            dialog.setContent("手机定位服务未开启，无法获取到您的准确位置信息，是否前往开启？")
            dialog.setClickListener(object : MyDialogFragment.ClickListener {
                @Override
                override fun okClick() {
                    // Opens the system location settings screen. The resolveActivity check means
                    // nothing is started when no app can handle the intent, which avoids an
                    // ActivityNotFoundException.
                    val intent = Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    if (intent.resolveActivity(context!!.getPackageManager()) != null) {
                        intent.resolveActivity(context!!.getPackageManager())
                        context!!.startActivity(Intent.createChooser(intent, "打开定位"))
                    }
                }

                @Override
                override fun cancelClick() {

                }
            })
            dialog.show(childFragmentManager, "MyDialogFragment1")
        } else {
            type = true
            checkBaiDuPermission()
        }

        view!!.iv_rob.onClick {
        }

        view!!.iv_message.onClick {
            readyGo(MessageActivity::class.java)
        }

        view!!.iv_punch_card.onClick {
            readyGo(PunchCardActivity::class.java)
        }

        view!!.iv_punch.onClick {
            readyGo(PunchCardActivity::class.java)
        }

        // The task button opens VideoFragment with only a type argument of "3". The map video
        // markers instead pass advertisingSource and advertisingPosition.
        view!!.iv_task.onClick {
            var videoFragment =  VideoFragment()
            var bundle =  Bundle()
            bundle.putString("type","3")
            videoFragment.arguments = bundle
            videoFragment.show(childFragmentManager,"videoFragment")
        }

        view!!.tv_right.onClick {
            readyGo(StrategyActivity::class.java)
        }
        // The notice is fetched on every init, whether or not location services are on.
        initNoticeData()
        tv_home_notice.onClick {
            readyGo(SystemMessageActivity::class.java)
        }

    }


    /**
     * Fetches the home notice. On a successful response with a non-null messageMsg, it reveals
     * cardLabel and puts the text in tv_home_notice; otherwise the card keeps its layout
     * visibility.
     */
    private fun initNoticeData(){
        val subscriber = ProgressSubscriber<BaseModel<Message>>(context,object: ProgressSubscriber.SubscriberOnNextListener<BaseModel<Message>>{
            override fun onNext(t: BaseModel<Message>?) {
                if(null!=t){
                    if(t.isSuccess){
                        if(t.data.messageMsg!=null){
                            cardLabel.visibility= View.VISIBLE
                            tv_home_notice.text = t.data.messageMsg
                            tv_home_notice.isSelected=true
                        }

                    }
                }else{
                    // A null response becomes a NullPointerException thrown from onNext, not a
                    // silent return.
                    throw NullPointerException()
                }
            }

            override fun onError(throwable: Throwable?) {

            }

        },false)

        HttpMethods.getInstance().homeNotice(subscriber)
    }


    /**
     * Fetches the menu list and, on success, hands its list to initMenuAdapter; failures and
     * unsuccessful responses leave the list untouched.
     */
    private fun initMenu(){

        val subscriber = ProgressSubscriber<BaseModel<MenuList>>(context,object: ProgressSubscriber.SubscriberOnNextListener<BaseModel<MenuList>>{
            override fun onNext(t: BaseModel<MenuList>?) {
                if(null!=t){
                    if(t.isSuccess){
                        initMenuAdapter(t.data.list)
                    }
                }else{
                    throw NullPointerException()
                }
            }

            override fun onError(throwable: Throwable?) {

            }

        },false)

        HttpMethods.getInstance().menuList(subscriber)
    }

    /**
     * Binds the menus to recyclerView_game as a vertical list. Each call builds a new adapter and
     * layout manager, replacing any earlier ones.
     */
    private fun initMenuAdapter(list:List<Menu>){
        var findGameListAdapter = object : CommonAdapter<Menu>(context,R.layout.find_list_header_list_item,list){
            override fun convert(holder: ViewHolder?, t: Menu?, position: Int) {
            }
        }
        view!!.recyclerView_game.layoutManager = LinearLayoutManager(context)
        view!!.recyclerView_game.adapter = findGameListAdapter
        findGameListAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            }

            // Returning false leaves long presses unconsumed.
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     *检查权限
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun checkBaiDuPermission(){
        // RxPermissions emits a single Boolean for the whole request. It is true only if all six
        // permissions are granted, so if any one is denied, nothing below runs.
        RxPermissions(context as Activity).request(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(object:Action1<Boolean>{
            override fun call(b: Boolean) {
                if(b){
                    mBaiduMap = view!!.bmapView.map
                    // Built from the application context, so the client does not hold a reference
                    // to the hosting activity.
                    mLocClient = LocationClient(MyApplication.context)
                    //注册监听函数
                    mLocClient!!.registerLocationListener(MyLocationListenner())
                    view!!.bmapView.showScaleControl(false)
                    view!!.bmapView.showZoomControls(false)
                    //配置定位
                    val option = LocationClientOption()

                    option.setOpenGps(true)

                    //可选，设置返回经纬度坐标类型
                    //gcj02：国测局坐标；
                    option.setCoorType("gcj02");

                    //可选，设置发起定位请求的间隔，int类型，单位ms
                    option.setScanSpan(1000);

                    // Address lookup has to be on, because MyLocationListenner saves
                    // location.addrStr with InfoUtils.saveCity.
                    option.setIsNeedAddress(true)
                    //可选，是否需要地址信息
                    option.setAddrType("all")
                    option.setCoorType("gcj02")
                    option.setPriority(1)
                    option.disableCache(false)
                    option.setLocationNotify(true)

                    mLocClient!!.setLocOption(option)
                    // From here, fixes arrive every 1000 ms (the scan span set above) until
                    // onDestroyView stops the client.
                    mLocClient!!.start()
                    //开启地图定位图层
                    mBaiduMap!!.setMyLocationEnabled(true)
                    // Starts at 16 so that MyLocationListenner's two animations agree until the
                    // user zooms.
                    zoomLevel = 16.toFloat()
                    val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(latLng).zoom(zoomLevel).build())
                    mBaiduMap!!.setMapStatus(mapStatusUpdate)
                    // Registered after the first setMapStatus, so zoomLevel is tracked only from
                    // this point on.
                    mBaiduMap!!.setOnMapStatusChangeListener(this@HomeFragment)
                }else{
                    // A denial only shows a toast. type is already true, so onResume will not ask
                    // again.
                    context!!.toast("您拒绝了权限，为了方便获取您的位置，请在设置中打开")
                }
            }
        })
    }

    /**
     * Becomes true once the permission request has been made. onResume checks it so the request
     * happens at most once per fragment.
     */
    private var type:Boolean = false

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    /**
     * Start at 0.0 rather than null and are overwritten on every fix. initRedPage and every
     * scatter method read them.
     */
    var latitude:Double? =0.0
    var longtitude:Double? =0.0

    /**
     * True until the first fix is handled, so the 1000 m circle, the position marker and the first
     * initRedPage call happen once per fragment instance.
     */
    private var flag:Boolean=true
    private var isFirst:Boolean = true
    /**
     * Called by LocationClient for each fix, about once every 1000 ms while the client runs.
     */
    inner class MyLocationListenner: BDAbstractLocationListener() {
        @Override
        override fun onReceiveLocation(location: BDLocation?) {
            //map view 销毁后不在处理新接收的位置
            Log.d("mimibao", "定位成功")
            if (location == null || view!!.bmapView==null)
                return
            // The direction is a constant, so the location arrow does not follow the device
            // heading.
            val locData = MyLocationData.Builder()
                    .accuracy(location.radius)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100f)
                    .latitude(location.latitude)
                    .longitude(location.longitude).build()
            mBaiduMap!!.setMyLocationData(locData)
            latLng = LatLng(location.latitude,location.longitude)
            latitude = location.latitude
            longtitude = location.longitude
            // The fragment must be hosted by MainActivity; any other host makes this cast throw
            // ClassCastException.
            var activity:MainActivity = context as MainActivity
            activity.changeLat(latitude!!,longtitude!!)
            // Stored as strings through Double.toString; for example, 39.9 is saved as "39.9".
            InfoUtils.saveLat(latitude.toString())
            InfoUtils.saveLng(longtitude.toString())
            InfoUtils.saveCity(location.addrStr)
            // Two animations are queued: one to zoom 16 and one to zoomLevel. The second carries
            // the zoom last recorded by onMapStatusChange, so the map recentres on the fix at the
            // user's current zoom.
            val builder = MapStatus.Builder()
            builder.target(latLng).zoom(16f)
            mBaiduMap!!.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(latLng).zoom(zoomLevel).build())
            mBaiduMap!!.animateMapStatus(mapStatusUpdate)
            // The location layer is switched off after each fix, even though setMyLocationData has
            // just been called.
            mBaiduMap!!.setMyLocationEnabled(false)
            if(flag){
                var circle = CircleOptions().fillColor(0x184D73B3).center(latLng).stroke(Stroke(1, 0x384D73B3)).radius(1000)
                var bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.dian)
                var markerOptions = MarkerOptions().icon(bitmap).position(latLng)
                mBaiduMap!!.addOverlay(circle)
                mBaiduMap!!.addOverlay(markerOptions)
                flag = false
                // Called only after latitude and longtitude hold this fix, so the packet request
                // carries real coordinates.
                initRedPage()
            }
        }

    }

    /**
     * 0 until the permission callback sets 16; after that, it follows the map's zoom through
     * onMapStatusChange.
     */
    private var zoomLevel  = 0.toFloat()

    /**
     * Holds the uuid of the last type "2" packet seen by RedPageListener, and stays "" if none was
     * seen.
     */
    var packetId = ""

    /**
     * Sends the current coordinates as strings under userLat and userLng to packetList. The reply
     * goes to the package-level RedPageListener, which is built with this fragment.
     */
    fun initRedPage(){
        val map = HashMap<String,String>()
        map.put("userLat",latitude.toString())
        map.put("userLng",longtitude.toString())
        val subscriber = ProgressSubscriber<BaseModel<RedPacketList>>(context,ixrovik.mimibao.ui.RedPageListener(this),false)
        HttpMethods.getInstance().packetList(map,subscriber)
    }

    /**
     * initGoodsGoldNum, initPddGoldNum and initTeamGoldNum each request one list endpoint and hand
     * the reply to the listener named in the call.
     */
    fun initGoodsGoldNum(){
        var subscriber = ProgressSubscriber<BaseModel<RedPacketList>>(context,HomeFragmentGoodsGoldNumListener(this),false)
        HttpMethods.getInstance().goodsGoldList(subscriber)
    }

    fun initPddGoldNum(){
        var subscriber = ProgressSubscriber<BaseModel<RedPacketList>>(context,PddGoldNumListener(this),false)
        HttpMethods.getInstance().pddGoldList(subscriber)
    }

    fun initTeamGoldNum(){
        var subscriber = ProgressSubscriber<BaseModel<RedPacketList>>(context,TeamGoldNumListener(this),false)
        HttpMethods.getInstance().teamGoldList(subscriber)
    }

    /**
     * Picks the video source by code: "1" calls showQQVideo, "2" calls showSigVideo and "3" calls
     * showTTVideo. A null code, any other code or isShowVideo false adds nothing.
     */
    fun isShowVideo(isShowVideo:Boolean,videoType:String?){
        if(videoType!=null && isShowVideo){
            if(videoType == "1"){
                showQQVideo()
            }else if(videoType == "3"){
                showTTVideo()
            }else if(videoType == "2"){
                showSigVideo()
            }
        }
    }

    /**
     * Adds videoNum video markers at random points around the user. x and y are 0 to 99 and index
     * picks a quadrant. For example, with latitude 30.0, latDiffrent 0.009, x 50 and index 0, the
     * marker latitude is 30.0 + 0.009*50/100 = 30.0045; with lngDiffrent 0.01052 and y 20, the
     * longitude shifts by 0.002104. A marker can therefore sit at most 99% of each span away from
     * the user.
     */
    private fun showSigVideo(){
        var bitmapDescriptor: BitmapDescriptor? = null
        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.iv_home_video_bg)
        var random = Random()
        if(null!=sigAdvertising){
            // videoNum.toInt() is the marker count: 0..n-1 runs n times, and the check skips
            // counts of zero or below.
            if(sigAdvertising!!.videoNum.toInt()>0){
                for (i in 0..sigAdvertising!!.videoNum.toInt()-1){
                    var x = random.nextInt(100)
                    var y = random.nextInt(100)
                    var index = random.nextInt(4)
                    var bitmap = bitmapDescriptor
                    var dl:LatLng ? =null
                    when(index){
                        0 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                        1 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
                        2 -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                        else -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
                    }
                    var overlayOptions = MarkerOptions().icon(bitmap).scaleX(.8f).scaleY(.8f).position(dl)

                    // addOverlay returns an Overlay; the cast to Marker gives access to the marker
                    // id.
                    var mMarker = mBaiduMap!!.addOverlay(overlayOptions) as Marker
                    // The id is captured per iteration, so the click listener created in this pass
                    // compares clicks against this marker only.
                    var markerId = mMarker.id
                    mBaiduMap!!.setOnMarkerClickListener(object :BaiduMap.OnMarkerClickListener{
                        @Override
                        override fun onMarkerClick(marker: Marker): Boolean {
                            if(markerId == marker.id){
                                var videoFragment =  VideoFragment()
                                var bundle =  Bundle()
                                // VideoFragment receives the ad's source and position from
                                // sigAdvertising at click time, not at the time the marker was
                                // added.
                                bundle.putString("advertisingSource",sigAdvertising!!.advertisingSource)
                                bundle.putString("advertisingPosition",sigAdvertising!!.advertisingPosition)
                                videoFragment.arguments = bundle
                                MyLog.i("请求Sig视频广告")
                                videoFragment.show(childFragmentManager,"videoFragment")
                            }
                            return false
                        }
                    })
                }
            }
        }

    }

    /**
     * Same scatter and click flow as showSigVideo, but driven by ttAdvertising with its own log
     * text.
     */
    private fun showTTVideo(){
        var bitmapDescriptor: BitmapDescriptor? = null
        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.iv_home_video_bg)
        var random = Random()
        if(null!=ttAdvertising){
            if(ttAdvertising!!.videoNum.toInt()>0){
                for (i in 0..ttAdvertising!!.videoNum.toInt()-1){
                    var x = random.nextInt(100)
                    var y = random.nextInt(100)
                    var index = random.nextInt(4)
                    var bitmap = bitmapDescriptor
                    var dl:LatLng ? =null
                    when(index){
                        0 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                        1 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
                        2 -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                        else -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
                    }
                    var overlayOptions = MarkerOptions().icon(bitmap).scaleX(.8f).scaleY(.8f).position(dl)

                    var mMarker = mBaiduMap!!.addOverlay(overlayOptions) as Marker
                    var markerId = mMarker.id
                    mBaiduMap!!.setOnMarkerClickListener(object :BaiduMap.OnMarkerClickListener{
                        @Override
                        override fun onMarkerClick(marker: Marker): Boolean {
                            if(markerId == marker.id){
                                var videoFragment =  VideoFragment()
                                var bundle =  Bundle()
                                bundle.putString("advertisingSource",ttAdvertising!!.advertisingSource)
                                bundle.putString("advertisingPosition",ttAdvertising!!.advertisingPosition)
                                videoFragment.arguments = bundle
                                MyLog.i("请求头条视频广告")
                                videoFragment.show(childFragmentManager,"videoFragment")
                            }
                            return false
                        }
                    })
                }
            }
        }

    }

    /**
     * Same scatter and click flow as showSigVideo, but driven by qqAdvertising with its own log
     * text.
     */
    private fun showQQVideo(){
        var bitmapDescriptor: BitmapDescriptor? = null
        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.iv_home_video_bg)
        var random = Random()
        if(null!=qqAdvertising){
            if(qqAdvertising!!.videoNum.toInt()>0){
                for (i in 0..qqAdvertising!!.videoNum.toInt()-1){
                    var x = random.nextInt(100)
                    var y = random.nextInt(100)
                    var index = random.nextInt(4)
                    var bitmap = bitmapDescriptor
                    var dl:LatLng ? =null
                    when(index){
                        0 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                        1 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
                        2 -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                        else -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
                    }
                    var overlayOptions = MarkerOptions().icon(bitmap).scaleX(.8f).scaleY(.8f).position(dl)

                    var mMarker = mBaiduMap!!.addOverlay(overlayOptions) as Marker
                    var markerId = mMarker.id
                    mBaiduMap!!.setOnMarkerClickListener(object :BaiduMap.OnMarkerClickListener{
                        @Override
                        override fun onMarkerClick(marker: Marker): Boolean {
                            if(markerId == marker.id){
                                var videoFragment =  VideoFragment()
                                var bundle =  Bundle()
                                bundle.putString("advertisingSource",qqAdvertising!!.advertisingSource)
                                bundle.putString("advertisingPosition",qqAdvertising!!.advertisingPosition)
                                videoFragment.arguments = bundle
                                MyLog.i("请求腾讯视频广告")
                                videoFragment.show(childFragmentManager,"videoFragment")
                            }
                    return false
                        }
                    })
                }
            }
        }
    }

    /**
     * The location client is stopped first: MyLocationListenner dereferences view!!, so a fix
     * arriving after the view is gone would throw.
     */
    override fun onDestroyView() {
        mLocClient?.stop()
        if(view!=null){
            // The map view is destroyed here, while the fragment's view still exists; by
            // onDestroy the view is gone.
            if(view!!.bmapView!=null){ //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
                view!!.bmapView.onDestroy()
            }
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        // CountDownUtils is cleared here.
        CountDownUtils.getInstance().clean()
        super.onDestroy()
    }

    /**
     * Request code for BannerDetailActivity, opened from initShowAd's markers; onActivityResult
     * matches on it.
     */
    val LOOK_AD_SUCCESS = 1001

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK return from an ad view requests the packet list again, with the coordinates
        // as they stand now.
        if(requestCode == LOOK_AD_SUCCESS){
            if(resultCode == Activity.RESULT_OK){
                initRedPage()
            }
        }


    }

    /**
     * Holds the hidden flag as passed in, so true means the fragment is hidden.
     */
    private var isShow:Boolean =true
    @Override
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isShow = hidden
    }

    /**
     * Forwards onResume to the map view, as its lifecycle requires. view!! assumes the fragment
     * still has its view.
     */
    @Override
    override fun onResume() {
        super.onResume()
        if(view!!.bmapView!=null){
            view!!.bmapView.onResume()
        }

        // Runs only when the dialog path in init left type false. The first resume after location
        // services are switched on asks for the permissions and sets type.
        if(Utils.isLocationEnabled(context) && !type){
            type = true
            checkBaiDuPermission()
        }

        isFirst = false
    }

    /**
     * Forwards onPause to the map view, which pairs with the onResume forwarding above.
     */
    @Override
    override fun onPause() {
        super.onPause()
        if(view!!.bmapView!=null){
            view!!.bmapView.onPause()
        }
    }

    /**
     * Scatter spans around the user, with latDiffrent applied to latitude and lngDiffrent to
     * longitude. These defaults hold until RedPageListener meets a type "1" packet.
     */
    var latDiffrent = 0.009
    var lngDiffrent = 0.01052

    /**
     * Public entry point that reloads the packet list and logs the change.
     */
    fun changeAd(){
        MyLog.i("改变广告")
        initRedPage()
    }

    private var isShowTTVideo:Boolean = false

    /**
     * On success, writes the ad amount from MiGoldInfo into tv_task_gold. A null response throws,
     * and errors are ignored.
     */
    inner class GoldNumListener(f:HomeFragment): ProgressSubscriber.SubscriberOnNextListener<BaseModel<MiGoldInfo>>{

        @Override
        override fun onNext(t: BaseModel<MiGoldInfo>?) {
            if(null!=t){
                if(t.isSuccess){
                    tv_task_gold.text = t.data.ad.amount
                }
            }else{
                throw NullPointerException()
            }
        }

        @Override
        override fun onError(throwable: Throwable?) {
        }

    }

    /**
     * Walks the packet list. Type "1" packets get a circle of their radius around latLng and
     * packetNum red-bag markers; for type "2", the uuid is kept in packetId. After the loop, it
     * asks totalAd for the ad list. A null list skips both the markers and the ad request.
     */
    inner class RedPageListener(f:HomeFragment): ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>>{

        @Override
        override fun onNext(t: BaseModel<RedPacketList>?) {
            if(null!=t){
                if(t.isSuccess){
                    var list = t.data.list
                    if(null!=list){
                        for (item in list){
                            if(item.packetType == "1"){
                                // Each type-1 packet resets both scatter spans from its radius in
                                // metres, and every later red-packet, video and ad marker uses the
                                // last values set here. For example, radius 2000 gives latDiffrent
                                // 0.009*2 = 0.018 and lngDiffrent 0.01052*2 = 0.02104.
                                latDiffrent = 0.009 * item.radius/1000.toDouble()

                                lngDiffrent = 0.01052 * item.radius/1000.toDouble()

                                // item.radius is truncated to Int for the circle, so a radius of
                                // 1500.7 draws a 1500 m circle.
                                var circle:CircleOptions = CircleOptions().fillColor(0x606BFF7F).center(latLng).stroke(Stroke(5, 0xFF6BFF7F.toInt())).radius(item.radius.toInt())
                                var circleId = mBaiduMap!!.addOverlay(circle) as Circle
                                // Runs packetNum times; a packetNum of 0 adds the circle but no
                                // markers.
                                for(i in 0..item.packetNum.toInt()-1){

                                    var x = Random().nextInt(100)
                                    var y = Random().nextInt(100)
                                    var index = Random().nextInt(4)
                                    var dl:LatLng ? =null
                                    when(index){
                                        0 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                                        1 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
                                        2 -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                                        else -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
                                    }
                                    var bitmapDescriptor: BitmapDescriptor?  = BitmapDescriptorFactory.fromResource(R.mipmap.red_bag)
                                    var overlayOptions = MarkerOptions().icon(bitmapDescriptor).scaleX(0.8.toFloat()).scaleY(0.8.toFloat()).position(dl)

                                    var mMarker = mBaiduMap!!.addOverlay(overlayOptions) as Marker
                                    var markerId = mMarker.id
                                    mBaiduMap!!.setOnMarkerClickListener(object :BaiduMap.OnMarkerClickListener{
                                        @Override
                                        override fun onMarkerClick(marker: Marker): Boolean {
                                            if(markerId == marker.id){
                                                var packetItem : Packet
                                                // The clicked marker's Packet travels to
                                                // NearRedPacketActivity as the Parcelable "packet".
                                                packetItem = item
                                                var bundle = Bundle()
                                                bundle.putParcelable("packet",packetItem)
                                                readyGo(NearRedPacketActivity::class.java,bundle)
                                            }
                                            return false
                                        }
                                    })

                                }
                            }
                            if(item.packetType == "2"){
                                packetId =  item.uuid
                            }

                        }
                        // The ad request is made once per successful response, after all packets
                        // have been processed.
                        val subscriber = ProgressSubscriber<BaseModel<AdvertisingList>>(context,HomeFragmentGoldNumListener(this@HomeFragment),false)
                        HttpMethods.getInstance().totalAd(subscriber)
                    }
                }
            }else{
                throw NullPointerException()
            }
        }

        @Override
        override fun onError(throwable: Throwable?) {
        }

    }

    /**
     * Requests the ad list on its own, with the same listener that RedPageListener uses.
     */
    fun initGoldNum(){
        val subscriber = ProgressSubscriber<BaseModel<AdvertisingList>>(context,HomeFragmentGoldNumListener(this),false)
        HttpMethods.getInstance().totalAd(subscriber)
    }

    /**
     * Places two kinds of markers for one Advertising: showNum markers with the icon_mi_bg icon,
     * opened with canClick false, and clickNum markers with the gold icon, opened with canClick
     * true. Both kinds open BannerDetailActivity for result LOOK_AD_SUCCESS.
     */
    fun initShowAd(advertising: Advertising){
        var random = Random()
        var bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mi_bg)
        var goldBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.iv_mi_gold)
        // markers that can only be viewed
        for (i in 0..advertising.showNum.toInt()-1){
            var x = random.nextInt(100)
            var y = random.nextInt(100)
            var index = random.nextInt(4)
            var dl:LatLng ? =null
            when(index){
                0 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                1 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
                2 -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                else -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
            }
            var overlayOptions = MarkerOptions().icon(bitmapDescriptor).scaleX(.8f).scaleY(.8f).position(dl)

            var mMarker = mBaiduMap!!.addOverlay(overlayOptions) as Marker
            var markerId = mMarker.id
            mBaiduMap!!.setOnMarkerClickListener(object :BaiduMap.OnMarkerClickListener{
                @Override
                override fun onMarkerClick(marker: Marker): Boolean {
                    if(markerId == marker.id){
                        var bundle = Bundle()
                        bundle.putBoolean("canClick",false)
                        bundle.putString("advertisingSource",advertising.advertisingSource)
                        bundle.putString("advertisingPosition",advertising.advertisingPosition)
                        readyGoForResult(BannerDetailActivity::class.java,LOOK_AD_SUCCESS,bundle)
                    }
                    return false
                }
            })
        }
        // markers that can be clicked, spread over the four quadrants in turn
        for (i in 0..advertising.clickNum.toInt()-1){
            var x = random.nextInt(100)
            var y = random.nextInt(100)
            var dl:LatLng ? =null
            // i % 4 fixes the quadrant instead of a random index. For example, clickNum 6 gives
            // quadrants 0, 1, 2, 3, 0, 1, so each quadrant gets a marker once there are at least
            // four.
            when(i%4){
                0 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                1 -> dl = LatLng(latitude!!+latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
                2 -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!+ lngDiffrent*y/100)
                else -> dl = LatLng(latitude!!-latDiffrent*x/100.toDouble(),longtitude!!- lngDiffrent*y/100)
            }
            var overlayOptions = MarkerOptions().icon(goldBitmapDescriptor).scaleX(.8f).scaleY(.8f).position(dl)

            var mMarker = mBaiduMap!!.addOverlay(overlayOptions) as Marker
            var markerId = mMarker.id
            mBaiduMap!!.setOnMarkerClickListener(object :BaiduMap.OnMarkerClickListener{
                @Override
                override fun onMarkerClick(marker: Marker): Boolean {
                    if(markerId == marker.id){
                        var bundle = Bundle()
                        bundle.putBoolean("canClick",true)
                        bundle.putString("advertisingSource",advertising.advertisingSource)
                        bundle.putString("advertisingPosition",advertising.advertisingPosition)
                        readyGoForResult(BannerDetailActivity::class.java,LOOK_AD_SUCCESS,bundle)
                    }
                    return false
                }
            })
        }
    }

    /**
     * Shows iv_bg4_red_icon2 both on success and on error; a null response throws instead.
     */
    inner class TeamGoldListener(f:HomeFragment): ProgressSubscriber.SubscriberOnNextListener<BaseModel<Double>>{

        @Override
        override fun onNext(t: BaseModel<Double>?) {
            if(null!=t){
                if(t.isSuccess){
                    iv_bg4_red_icon2.visibility = View.VISIBLE
                    // setScale(2, ROUND_HALF_DOWN) keeps two decimals and sends exact ties
                    // downward. For example, 1.235 becomes 1.23 and 1.236 becomes 1.24.
                    var goodsGold = t.data.toBigDecimal().setScale(2,BigDecimal.ROUND_HALF_DOWN)
                }
            }else{
                throw NullPointerException()
            }
        }

        @Override
        override fun onError(throwable: Throwable?) {

            iv_bg4_red_icon2.visibility = View.VISIBLE

        }

    }

    /**
     * Same handling as TeamGoldListener, but it shows iv_bg3_red_icon2.
     */
    inner class PddGoldListener(f:HomeFragment): ProgressSubscriber.SubscriberOnNextListener<BaseModel<Double>>{

        @Override
        override fun onNext(t: BaseModel<Double>?) {
            if(null!=t){
                if(t.isSuccess){
                    iv_bg3_red_icon2.visibility = View.VISIBLE
                    var goodsGold = t.data.toBigDecimal().setScale(2,BigDecimal.ROUND_HALF_DOWN)
                }
            }else{
                throw NullPointerException()
            }
        }

        @Override
        override fun onError(throwable: Throwable?) {

            iv_bg3_red_icon2.visibility = View.VISIBLE

        }

    }

    /**
     * Same handling as TeamGoldListener, but it shows iv_bg1_red_icon2.
     */
    inner class GoodsGoldListener(f:HomeFragment): ProgressSubscriber.SubscriberOnNextListener<BaseModel<Double>>{

        @Override
        override fun onNext(t: BaseModel<Double>?) {
            if(null!=t){
                if(t.isSuccess){
                    iv_bg1_red_icon2.visibility = View.VISIBLE
                    var goodsGold = t.data.toBigDecimal().setScale(2,BigDecimal.ROUND_HALF_DOWN)
                }
            }else{
                throw NullPointerException()
            }
        }

        @Override
        override fun onError(throwable: Throwable?) {

            iv_bg1_red_icon2.visibility = View.VISIBLE

        }

    }

}

/*
 * Shows one bank task and lets the user submit proof for it, or shows a record that was already
 * submitted as read-only; the "type" extra picks the flow in init. For a new task, initData loads
 * the task, builds the step and example lists, and adds one upload slot per example image. Picking
 * a photo through ChooseImagePresenter fills the slot named by index, and onActivityResult writes
 * it back. submit checks the form and slots, updateImage uploads each picture with a fetched
 * token, and submitData posts the form with the joined image URLs. VerificationPresenter drives
 * the SMS code button through the view callbacks, and the red packet button appears only when the
 * server returns a packetId other than "0".
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import ixrovik.mimibao.http.ApiHttpClient
import com.qiniu.android.storage.UploadOptions
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.File

import kotlinx.android.synthetic.main.activity_bank.*
import kotlinx.android.synthetic.main.dialog_photos_camera.view.*

import me.jessyan.autosize.AutoSize

import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.eventbus.RxBus
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.Bank
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.ExampleImg
import ixrovik.mimibao.mvp.model.Image
import ixrovik.mimibao.mvp.model.ImageBean
import ixrovik.mimibao.mvp.model.Step
import ixrovik.mimibao.mvp.presenter.ChooseImagePresenter
import ixrovik.mimibao.mvp.presenter.VerificationPresenter
import ixrovik.mimibao.mvp.view.IChooseImageView
import ixrovik.mimibao.mvp.view.IVerificationCodeView
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.UIHelper
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.LoadingDialog

/**
 * Acts as the view for both presenters, which call back into the overrides below for the context,
 * the phone number, countdown text and the photo popup layout.
 */
class BankActivity : ToolsBaseActivity(), IVerificationCodeView, IChooseImageView {
    private var chooseImagePresenter: ChooseImagePresenter? = null
    /**
     * Lets ChooseImagePresenter start the camera or album screen; the result comes back through
     * onActivityResult.
     */
    override fun goActivityForResult(intent: Intent?, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    /**
     * Request code for the camera permission; onRequestPermissionsResult checks against the same
     * constant.
     */
    override fun getCameraPermissionCode(): Int {
        return GET_CAMERA_PERMISSION
    }

    /**
     * Each call inflates a new popup layout through showChoosePop.
     */
    override fun getHeaderView(): View {
        return showChoosePop()
    }

    /**
     * Countdown tick from VerificationPresenter: the button shows the remaining count in place of
     * its label until theCountDownCompleted or fail restores the label.
     */
    override fun theCountDown(time: Int) {
        bt_code.text = time.toString()
    }

    override fun getContext(): Context {
        return this
    }

    override fun showError(msg: String?) {
        toast(msg!!)
    }

    /**
     * VerificationPresenter reads this as the number to send the code to. In the read-only flow
     * the field is filled from the record and disabled.
     */
    override fun getPhone(): String {
        return et_phone.text.toString()
    }

    /**
     * Makes the code field focusable and moves the cursor there so the user can type the code they
     * received.
     */
    override fun smsCodeSendSuccess(resultCode: String?) {
        toast("验证码已发送")
        et_code.isFocusable = true
        et_code.isFocusableInTouchMode = true
        et_code.requestFocus()
    }

    override fun theCountDownCompleted() {
        bt_code.text = "获取验证码"
    }

    /**
     * On a failed send the label is restored and the presenter's timer is stopped, so no further
     * ticks overwrite it.
     */
    override fun fail() {
        bt_code.text = "获取验证码"
        verificationPresenter!!.stopTimer()
    }

    private var verificationPresenter: VerificationPresenter? = null
    private val GET_CAMERA_PERMISSION = 101

    /**
     * Adapter for the upload slots; onActivityResult refreshes it after a slot is replaced.
     */
    private var imgCommonAdapter: CommonAdapter<Image>? = null
    /**
     * Task page link from the server, opened by bt_start; it is set only after a detail request
     * succeeds.
     */
    private var startUrl = ""
    /**
     * Slot that the next picked photo goes into. The four fixed image views set 0 to 3, and a tap
     * in the slot list sets that position; the starting value is 1.
     */
    private var index = 1
    /**
     * Set only when type is "1" and sent as taskId with the submission; recordId is set only in
     * the other flow and used to load the record.
     */
    private var taskId = ""
    private var recordId = ""
    /**
     * Stays empty unless a detail response carries a packetId other than "0".
     */
    private var packetId = ""
    /**
     * One Image per upload slot: type 1 is a placeholder that still needs a picture, and type 2
     * holds a local file path. The list stays empty in the read-only flow.
     */
    private var imgData: ArrayList<Image> = ArrayList()

    /**
     * Both presenters are created before either flow starts, because the click handlers below and
     * the view callbacks use them.
     */
    override fun init() {
        iv_close.setOnClickListener {
            finish()
        }
        val type = intent.extras.getString("type")
        verificationPresenter = VerificationPresenter(this)
        chooseImagePresenter = ChooseImagePresenter(this)
        // Any other type, including a missing key, selects the read-only record flow.
        if (type == "1") {
            taskId = intent.extras.getString("taskId")
            initData()
        } else {
            recordId = intent.extras.getString("recordId")
            initOther()
            // The read-only record hides the description, the submit button and the code row, so
            // nothing can be submitted from this view.
            rl_describe.visibility = View.GONE
            bt_submit.visibility = View.GONE
            rl_code.visibility = View.GONE
        }
        bt_code.setOnClickListener {
            verificationPresenter!!.getVerificationCode(2)
        }
        bt_start.setOnClickListener {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(startUrl)
            Utils.jumpWeb(intent, context)
        }
        // Each fixed image view picks a slot index before opening the photo popup;
        // onActivityResult ignores an index past the end of imgData.
        iv_one.setOnClickListener {
            index = 0
            chooseImagePresenter?.showHeaderPop()
        }
        iv_two.setOnClickListener {
            index = 1
            chooseImagePresenter?.showHeaderPop()
        }
        iv_three.setOnClickListener {
            index = 2
            chooseImagePresenter?.showHeaderPop()
        }
        iv_four.setOnClickListener {
            index = 3
            chooseImagePresenter?.showHeaderPop()
        }
        bt_submit.setOnClickListener {
            submit()
        }

        /*抢红包 */
        Glide.with(this).asGif().load(R.mipmap.red_packet).into(iv_red_packet)
        // Passes the packet id, a status of "0" and this screen's own "finish" extra (false when
        // absent) to the red packet detail screen.
        iv_red_packet.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("packetId", packetId)
            bundle.putString("packetStatus", "0")
            bundle.putBoolean("finish", this.intent.getBooleanExtra("finish", false))
            readyGo(TaskRedPacketDetailActivity::class.java, bundle)
        }
    }

    /**
     * Loads the submitted record by recordId. On success it fills the step list, shows the
     * record's own images in the example list, and locks the form with the stored name, phone and
     * status; a failed response only shows its message.
     */
    private fun initOther() {
        val map = HashMap<String, String>()
        map["recordId"] = recordId
        HttpMethods.getInstance()
            .bankOtherDetail(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Bank>> {
                override fun onNext(t: BaseModel<Bank>?) {
                    if (t!!.isSuccess) {
                        val exampleImgList = t.data.stepDetailsList
                        initAdapter(exampleImgList)
                        initImg(t.data.recordImgList)
                        changeUI(t.data)
                        startUrl = t.data.taskUrl
                        GlideUtils.getInstance().initImage(this@BankActivity, t.data.taskImg, iv_banner)
                        if (t.data.packetId != "0") {
                            iv_red_packet.visibility = View.VISIBLE
                            packetId = t.data.packetId
                        }
                    } else {
                        toast(t.msg)
                    }
                }

                // Errors are not handled in this listener, so the lists stay empty.
                override fun onError(throwable: Throwable?) {
                }
            }, false))
    }

    /**
     * Marks progress from recordStatus. "1" ticks step 2; "2" ticks steps 2 and 3 and shows the
     * done row with the task money; "3" ticks step 2 and puts a warning and a failure text on step
     * 3. Any other value, or a null record, leaves the indicators as laid out.
     */
    private fun changeUI(data: Bank?) {
        et_name.setText(data?.taskUserName)
        et_name.isEnabled = false
        et_phone.setText(data?.taskUserMobile)
        et_phone.isEnabled = false
        when (data?.recordStatus) {
            "1" -> {
                iv_2.setImageResource(R.mipmap.iv_radio_true)
            }
            "2" -> {
                iv_2.setImageResource(R.mipmap.iv_radio_true)
                iv_3.setImageResource(R.mipmap.iv_radio_true)
                ll_done.visibility = View.VISIBLE
                tv_money.text = data.taskMoney
            }
            "3" -> {
                iv_2.setImageResource(R.mipmap.iv_radio_true)
                iv_3.setImageResource(R.mipmap.iv_radio_warning)
                tv_3.text = "活动失败"
            }
        }
    }

    /**
     * Shows the record's uploaded image URLs in the same horizontal list that the new-task flow
     * uses for example images; these items have no click handler.
     */
    private fun initImg(recordImgList: List<String>) {
        val commonAdapter = object : CommonAdapter<String>(this, R.layout.bank_example_img_item, recordImgList) {
            override fun convert(holder: ViewHolder?, t: String?, position: Int) {
                GlideUtils.getInstance().initCircleImage(this@BankActivity, t!!, 7, holder!!.getView(R.id.iv_item))
            }
        }
        val manager = LinearLayoutManager(this)
        //设置为横向滚动
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView_example.layoutManager = manager
        recyclerView_example.adapter = commonAdapter
    }


    /**
     * Checks run in order and stop at the first failure with its own toast: name, phone, code,
     * then the slots. Every slot must be filled, so with 3 slots and one still a placeholder
     * nothing is uploaded.
     */
    private fun submit() {
        if (et_name.text.toString().isEmpty()) {
            toast("姓名不能为空")
            return
        }
        if (et_phone.text.toString().isEmpty()) {
            toast("手机号不能为空")
            return
        }
        if (et_code.text.toString().isEmpty()) {
            toast("验证码不能为空")
            return
        }
        val imgArray = ArrayList<String>()
        if (imgData.size == 0) {
            toast("截图未上传")
            return
        }
        for (a in imgData.indices) {
            if (imgData[a].type == 1) {
                toast("凭证不全、请补足")
                return
            } else {
                imgArray.add(imgData[a].path)
            }
        }
        updateImage(imgArray)
    }

    /**
     * Fetches an upload token first, then starts one upload per path. total counts the uploads
     * still pending: with 3 paths it goes 3, 2, 1, 0 as they succeed, and only at 0 is the
     * trailing comma cut from "a,b,c," and submitData called. URLs are joined in the order the
     * completion handlers run, not in slot order.
     */
    private fun updateImage(imgArray: ArrayList<String>) {
        val uploadManager = UploadManager(ApiHttpClient.uploadConfiguration())
        HttpMethods.getInstance()
                .getUpToken(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<ImageBean>> {
                    override fun onNext(t: BaseModel<ImageBean>) {
                        if (t.isSuccess) {
                            val dialog = LoadingDialog(this@BankActivity)
                            dialog.show()
                            var total = imgArray.size
                            val sb = StringBuffer()
                            for (i in imgArray.indices) {
                                val file = File(imgArray[i])
                                val fileName = Utils.uploadImgName(2, file)
                                // Each file gets a name from Utils.uploadImgName, and that name is
                                // the key handed back to the completion handler.
                                uploadManager.put(file, fileName, t.data.token,
                                        UpCompletionHandler { key, info, _ ->
                                            if (info.statusCode == 200) {
                                                val imgUrl = "http://images.example/" + key
                                                sb.append("$imgUrl,")
                                                total -= 1
                                                if (total == 0) {
                                                    dialog.dismiss()
                                                    val imgUrlEncode = sb.toString().substring(0, sb.toString().length - 1)
                                                    submitData(imgUrlEncode)
                                                }
                                            } else {
                                                // A non-200 status closes the dialog and asks for a
                                                // retry without lowering total, so this attempt
                                                // never reaches submitData and the user has to
                                                // submit again.
                                                dialog.dismiss()
                                                toast("图片上传失败，请重试")
                                            }
                                        }, UploadOptions(null, null, false,
                                        null, null))
                            }
                        }
                    }

                    // If the token request fails, nothing happens here and no upload starts.
                    override fun onError(throwable: Throwable) {
                    }
                }, false))
    }

    /**
     * Sends the form fields, with the comma-joined image URLs under recordImg. On success it posts
     * an EventCenter with code 8 on RxBus before finishing; a failed response keeps the screen
     * open and shows the server message.
     */
    fun submitData(imgUrl: String) {
        val map = HashMap<String, String>()
        map["taskId"] = taskId
        map["taskUserName"] = et_name.text.toString()
        map["taskUserMobile"] = et_phone.text.toString()
        map["checkcode"] = et_code.text.toString()
        map["recordImg"] = imgUrl
        HttpMethods.getInstance()
            .submitBankTask(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Bank>> {
                override fun onNext(t: BaseModel<Bank>?) {
                    if (t!!.isSuccess) {
                        toast("提交成功、请等待")
                        RxBus.getDefault().post(EventCenter<String>(8))
                        finish()
                    } else {
                        toast(t.msg)
                    }
                }

                override fun onError(throwable: Throwable?) {
                }
            }, false))
    }

    /**
     * Only the camera permission request is handled, and only its first result is checked. If
     * granted, the camera is reopened with the source and request code the presenter stored before
     * asking.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (GET_CAMERA_PERMISSION == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val fromCamra = chooseImagePresenter!!.getFromCamra()
                val requestCode = chooseImagePresenter!!.getRequestCode()
                chooseImagePresenter!!.openCamra(fromCamra, requestCode!!)
            } else {
                toast("拒绝请求")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 is handled. A cancelled pick (code 0) or any other code leaves
        // every slot unchanged, and so does a pick for a slot that does not exist (a read-only
        // record has none).
        if (resultCode == 200) {
            if (requestCode == chooseImagePresenter!!.getRequestCode() && index < imgData.size) {
                val stringExtra = data!!.getStringExtra("pic_path")
                // The picked file turns the slot from placeholder to type 2, which submit accepts
                // and the slot adapter draws from its path.
                val image = imgData[index]
                image.type = 2
                image.path = stringExtra
                imgData.removeAt(index)
                imgData.add(index, image)
                imgCommonAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * 拍照或相册选图弹窗
     */
    private fun showChoosePop(): View {
        // Density is adapted before inflating, so the popup's sizes use the adapted density. The
        // three buttons hand off to the presenter for camera, album or cancel.
        AutoSize.autoConvertDensityOfGlobal(this)
        val mRoot = View.inflate(this@BankActivity, R.layout.dialog_photos_camera, null)
        mRoot.bt_1.text = "拍照"
        mRoot.bt_2.text = "从相册中获取"
        mRoot.bt_1.setOnClickListener { chooseImagePresenter!!.clickCamera() }
        mRoot.bt_2.setOnClickListener { chooseImagePresenter!!.clickAlbum() }
        mRoot.bt_cancel.setOnClickListener { chooseImagePresenter!!.cancelUpdateHeader() }
        return mRoot
    }

    /**
     * Loads the task by taskId. On success it fills the step list, the example list with its
     * upload slots, the banner and startUrl, and shows the red packet button when packetId is not
     * "0".
     */
    private fun initData() {
        val map = HashMap<String, String>()
        map["taskId"] = taskId
        HttpMethods.getInstance()
            .bankDetail(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Bank>> {
                override fun onNext(t: BaseModel<Bank>?) {
                    if (t!!.isSuccess) {
                        val exampleImgList = t.data.stepDetailsList
                        initAdapter(exampleImgList)

                        initExampleAdapter(t.data.exampleImgList)
                        startUrl = t.data.taskUrl
                        GlideUtils.getInstance().initImage(this@BankActivity, t.data.taskImg, iv_banner)
                        if (t.data.packetId != "0") {
                            iv_red_packet.visibility = View.VISIBLE
                            packetId = t.data.packetId
                        }
                    } else {
                        toast(t.msg)
                    }
                }

                override fun onError(throwable: Throwable?) {
                }
            }, false))
    }

    private fun initExampleAdapter(exampleImgList: ArrayList<ExampleImg>) {
        val commonAdapter = object : CommonAdapter<ExampleImg>(this, R.layout.bank_example_img_item, exampleImgList) {
            override fun convert(holder: ViewHolder?, t: ExampleImg?, position: Int) {
                GlideUtils.getInstance().initCircleImage(this@BankActivity, t!!.exampleImg, 7, holder!!.getView(R.id.iv_item))
            }
        }
        // Tapping an example opens the photo viewer over all example URLs, starting at the tapped
        // position.
        commonAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val arrays = ArrayList<String>()
                exampleImgList.forEach { arrays.add(it.exampleImg) }
                UIHelper.showPicInPhotoView(this@BankActivity, arrays, position)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })
        val manager = LinearLayoutManager(this)
        //设置为横向滚动
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView_example.layoutManager = manager
        recyclerView_example.adapter = commonAdapter


        //上传截图
        imgData = ArrayList()
        for (x in exampleImgList.indices) {
            val image = Image()
            image.type = 1
            image.res = R.mipmap.iv_bank_update_bg
            imgData.add(image)
        }
        imgCommonAdapter = object : CommonAdapter<Image>(this, R.layout.bank_example_img_item, imgData) {
            override fun convert(holder: ViewHolder?, t: Image?, position: Int) {
                val view = holder!!.getView<ImageView>(R.id.iv_item)
                // Placeholders show the fixed background resource, and filled slots load their
                // local path through GlideUtils.
                if (t != null && t.type == 1) {
                    view.setImageResource(t.res)
                } else {
                    GlideUtils.getInstance().initCircleImage(this@BankActivity, t!!.path, 7, view)
                }
            }
        }
        val manager1 = LinearLayoutManager(this)
        //设置为横向滚动
        manager1.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView_img.layoutManager = manager1
        recyclerView_img.adapter = imgCommonAdapter
        // Tapping a slot makes it the target for the next picked photo.
        imgCommonAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                index = position
                chooseImagePresenter?.showHeaderPop()
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * Shows the step images; a tap opens BankImageActivity with the whole step list and the tapped
     * position.
     */
    private fun initAdapter(exampleImgList: ArrayList<Step>) {
        val commonAdapter = object : CommonAdapter<Step>(this, R.layout.bank_example_img_item, exampleImgList) {
            override fun convert(holder: ViewHolder?, t: Step?, position: Int) {
                GlideUtils.getInstance().initCircleImage(this@BankActivity, t!!.stepImg, 7, holder!!.getView(R.id.iv_item))
            }
        }
        val manager = LinearLayoutManager(this)
        //设置为横向滚动
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView_course.layoutManager = manager
        recyclerView_course.adapter = commonAdapter
        commonAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                bundle.putInt("index", position)
                bundle.putParcelableArrayList("stepList", exampleImgList)
                readyGo(BankImageActivity::class.java, bundle)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_bank
    }

    /**
     * This screen only posts events (in submitData). It does not ask for event bus binding, and
     * its handler below does nothing.
     */
    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
}

package ixrovik.mimibao.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import ixrovik.mimibao.http.ApiHttpClient
import com.qiniu.android.storage.UploadOptions
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_bank2.*
import me.jessyan.autosize.AutoSize
import org.jetbrains.anko.toast
import org.json.JSONObject
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.eventbus.RxBus
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.Bank
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Image
import ixrovik.mimibao.mvp.model.ImageBean
import ixrovik.mimibao.mvp.model.Step
import ixrovik.mimibao.mvp.presenter.ChooseImagePresenter
import ixrovik.mimibao.mvp.view.IChooseImageView
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.UIHelper
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.LoadingDialog
import java.io.File

class Bank2Activity : ToolsBaseActivity(), IChooseImageView {
    /**
     * Row position whose upload slot gets the next photo picked through the presenter; it is set
     * when an upload slot is tapped in new-task mode and read in onActivityResult.
     */
    var index = 1

    /**
     * These IChooseImageView overrides give ChooseImagePresenter what it needs: this activity as
     * context, the chooser view built by showChoosePop, a way to start activities for a result,
     * and the request code used for the camera permission check in onRequestPermissionsResult.
     */
    override fun getContext(): Context {
        return this
    }

    override fun getHeaderView(): View {
        return showChoosePop()
    }

    override fun goActivityForResult(intent: Intent?, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun getCameraPermissionCode(): Int {
        return GET_CAMERA_PERMISSION
    }

    private var commonAdapter: CommonAdapter<Step>? = null
    private val GET_CAMERA_PERMISSION = 101
    var chooseImagePresenter: ChooseImagePresenter? = null
    override fun getContentLayoutId() = R.layout.activity_bank2
    /**
     * Filled only when the "type" extra is "1"; submitData sends it as the task key.
     */
    private var taskId = ""
    /**
     * Filled only when viewing an existing record; initOther sends it to load that record.
     */
    private var recordId = ""
    private var packetId = ""
    /**
     * Set from the loaded task data; every "url" segment in a step message opens this address,
     * whatever that segment's text says.
     */
    var taskUrl = ""

    override fun init() {
        iv_left.setOnClickListener { finish() }
        Glide.with(this).asGif().load(R.mipmap.red_packet).into(iv_red_packet)
        // A "type" extra of "1" starts a new submission keyed by taskId; any other value shows an
        // earlier record keyed by recordId with its upload slots read-only.
        val type = intent.extras!!.getString("type")
        chooseImagePresenter = ChooseImagePresenter(this)
        if (type != "1") {
            recordId = intent.extras!!.getString("recordId")!!
            initOther()
            // In record mode nothing can be submitted, so the submit button is hidden.
            val bt_submit = findViewById<Button>(R.id.bt_submit)
            bt_submit.visibility = View.GONE
        } else {
            taskId = intent.extras!!.getString("taskId")!!
            initData()
        }
        // The red packet icon is only made visible after the detail load finds a packetId other
        // than "0", so packetId is set by the time this click can happen.
        iv_red_packet.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("packetId", packetId)
            bundle.putString("packetStatus", "0")
            bundle.putBoolean("finish", intent.getBooleanExtra("finish", false))
            readyGo(TaskRedPacketDetailActivity::class.java, bundle)
        }
        bt_submit.setOnClickListener {
            submit()
        }
    }

    /**
     * Checks the upload slots before sending. An empty imgData means the steps have not loaded
     * yet. Slots are scanned in order, and the first type 1 slot (an example step still showing
     * the add icon) stops the whole submit. Type 2 slots contribute their picked file paths.
     */
    private fun submit() {
        val imgList = ArrayList<String>()
        if (imgData.size == 0) {
            toast("截图未上传")
            return
        } else {
            // stays true while every image is only a placeholder, so nothing needs uploading
            var noGateway = true
            (0 until imgData.size)
                    .forEach { i ->
                        val type = imgData[i].type
                        if (type == 1) {
                            toast("凭证不全、请补足")
                            return
                        }
                        if (type == 2) imgList.add(imgData[i].path)
                        if (type != 3) noGateway = false
                    }
            // Example: types [3,3] give noGateway true and submit with no images; [3,2,2] give two
            // paths and an upload; [2,1] stop at index 1 with a toast, even though index 0 was
            // already collected.
            if (noGateway) submitData("") else updateImage(imgList)
        }
    }

    /**
     * Gets an upload token from the server, then starts one upload per path at the same time. Only
     * after every upload succeeds does it call submitData. imgList is never empty here, because
     * submit only reaches this point when at least one slot is type 2.
     */
    private fun updateImage(imgList: ArrayList<String>) {
        val uploadManager = UploadManager(ApiHttpClient.uploadConfiguration())
        HttpMethods.getInstance().getUpToken(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<ImageBean>> {
            override fun onNext(t: BaseModel<ImageBean>) {
                if (t.isSuccess) {

                    val dialog = LoadingDialog(this@Bank2Activity)
                    dialog.show()
                    var count = imgList.size
                    // Filled by index rather than by completion order, so the joined list keeps
                    // the slot order even when uploads finish out of order.
                    val urls = arrayOfNulls<String>(imgList.size)
                    for (i in 0 until imgList.size) {
                        val file = File(imgList[i])
                        // The storage key comes from Utils.uploadImgName, and the token from the
                        // response just received; each callback captures its own i.
                        uploadManager.put(file, Utils.uploadImgName(2, file), t.data.token, UpCompletionHandler { key, info, res ->
                            if (info.statusCode == 200) {
                                urls[i] = "http://cdn.example/$key"
                                // Only successful uploads count down. After any failure count can
                                // never reach 0, so that batch is never submitted, though the
                                // other uploads keep running.
                                count--
                                if (count == 0) {
                                    dialog.dismiss()
                                    // Example: keys a and b give "<base>a,<base>b", which
                                    // submitData sends as recordImg.
                                    val imgString = urls.joinToString(",")
                                    submitData(imgString)
                                }
                            } else {
                                // The dialog is shared by all uploads in the batch, so the first
                                // failure dismisses it for all of them.
                                dialog.dismiss()
                                toast("图片上传失败，请重试")
                            }
                        }, UploadOptions(null, null, false, null, null))
                    }
                }
            }

            override fun onError(e: Throwable?) {

            }
        }, false))
    }

    /**
     * Called with "" when no slot needs uploading, or with the comma-joined URLs. A server failure
     * is shown as a toast, and the screen stays open for another try.
     */
    fun submitData(imgStr: String) {
        val hashMap = HashMap<String, String>()
        hashMap["taskId"] = taskId
        // An empty string means no images, so the recordImg key is left out rather than sent
        // blank.
        if (imgStr.isNotEmpty()) hashMap["recordImg"] = imgStr
        HttpMethods.getInstance().submitBankTask(hashMap, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Bank>> {
            override fun onNext(t: BaseModel<Bank>) {
                if (t.isSuccess) {
                    toast("提交成功、请等待")
                    // Broadcasts event code 8 on the shared RxBus before closing, so other screens
                    // listening for it can react to the submission.
                    RxBus.getDefault().post(EventCenter<Any>(8))
                    finish()
                } else toast(t.msg)
            }

            override fun onError(e: Throwable?) {

            }
        }, false))
    }

    /**
     * One entry per step, kept parallel to the adapter data, so imgData[position] is always the
     * upload slot of the row at that position. Types: 1 is an example step waiting for a photo, 2
     * holds an image path or URL, 3 is a step that needs no photo.
     */
    var imgData = ArrayList<Image>()
    /**
     * Builds imgData from the steps and then binds the list. It must run after imageList is filled
     * in record mode, because it works on a copy of imageList taken at entry.
     */
    private fun initAdapter(mData: ArrayList<Step>) {
        val arrayString = ArrayList<String>()
        // Copying keeps imageList intact while record images are used up one by one below.
        arrayString.addAll(imageList)
        for (i in 0 until mData.size) {
            val isExample = mData[i].isExample()
            if (isExample == "Y") {
                val image = Image()
                // In record mode, example steps take the saved record images in order. So there
                // must be at least as many record images as steps marked "Y", or arrayString[0]
                // throws.
                if (intent.extras!!.getString("type") != "1") {
                    image.type = 2
                    image.path = arrayString[0]
                    arrayString.removeAt(0)
                } else {
                    image.type = 1
                    image.res = R.mipmap.iv_bank_add
                }
                imgData.add(image)
            } else {
                val image = Image()
                // Non-example steps get a type 3 slot. submit skips these, and they never block
                // submission.
                image.type = 3
                image.res = R.mipmap.iv_bank_add
                imgData.add(image)
            }
        }
        // Each row shows the step image, its upload slot and the step text with marked segments
        // turned into tappable spans. Thin views link the rows together.
        commonAdapter = object : CommonAdapter<Step>(this, R.layout.bank_two_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: Step, position: Int) {
                val view_line = holder!!.getView<RelativeLayout>(R.id.view_line)
                val stepImg = t.stepImg
                // With no step image the whole image block is hidden, and view_line keeps whatever
                // state the recycled view last had.
                if (stepImg.isNotEmpty()) {
                    holder!!.setVisible(R.id.ll_img, true)
                    val iv = holder!!.getView<ImageView>(R.id.iv)
                    GlideUtils.getInstance().initImage(this@Bank2Activity, t.stepImg, iv)
                    if (t.isExample() == "Y") view_line.visibility = View.VISIBLE else view_line.visibility = View.INVISIBLE
                } else holder!!.setVisible(R.id.ll_img, false)
                val iv_up = holder!!.getView<ImageView>(R.id.iv_up)
                // Type 2 slots load their path or URL through Glide; other types show their
                // drawable resource (the add icon).
                if (imgData[position].type == 2) GlideUtils.getInstance().initImage(this@Bank2Activity, imgData[position].path, iv_up)
                else iv_up.setImageResource(imgData[position].res)
                val tv_msg = holder!!.getView<TextView>(R.id.tv_msg)

                val stepMsg = t.stepMsg
                // segments wrapped in #$...$# hold JSON with "type" and "msg"; the msg is shown inline
                if (stepMsg.contains("#$")) {
                    // The loop removes one marked segment per pass, keeping in descStr the plain
                    // text before it plus its msg. Example: "Copy
                    // #${"type":"highlight","msg":"ABC"}$# now" gives descStr "Copy ABC", start 5
                    // and end 8, and then " now" is appended.
                    var string = t.stepMsg
                    var descStr = ""
                    var startList = ArrayList<Int>()
                    var endList = ArrayList<Int>()
                    var typeList = ArrayList<String>()
                    while (string.contains("#$")) {
                        val indexStart = string.indexOf("#$")
                        // The end marker is searched in the remaining string, so every "#$" must
                        // have a matching "$#" after it, or subSequence throws.
                        val indexEnd = string.indexOf("$#")
                        val noFlag = string.subSequence(0, indexStart)
                        val flagIn = string.subSequence(indexStart + 2, indexEnd)
                        val jsonObject = JSONObject(flagIn.toString())
                        val type = jsonObject.getString("type")
                        val msg = jsonObject.getString("msg")
                        string = string.subSequence(indexEnd + 2, string.length).toString()
                        descStr += noFlag.toString() + msg
                        // Offsets are counted in descStr, not in the source text. A later segment
                        // starts at the previous end plus the plain text length in between, since
                        // markers take no space once removed.
                        if (startList.size == 0) startList.add(noFlag.length)
                        else startList.add(endList[endList.size - 1] + noFlag.length)
                        if (endList.size == 0) endList.add(noFlag.length + msg.length)
                        else endList.add(endList[endList.size - 1] + noFlag.length + msg.length)
                        typeList.add(type)
                    }
                    // Text after the last marker is added here, after all offsets are fixed, so it
                    // does not shift any span.
                    descStr += string
                    val ell = SpannableStringBuilder()
                    ell.append(descStr)
                    for (i in 0 until typeList.size) {
                        when (typeList[i]) {
                            "highlight" -> {
                                val clickableSpan = object : ClickableSpan() {
                                    // With an empty body the default link color and underline are
                                    // not applied, so the color comes only from the
                                    // ForegroundColorSpan set next.
                                    override fun updateDrawState(ds: TextPaint?) {
                                    }

                                    override fun onClick(widget: View?) {
                                        // Copies exactly the shown text of this segment, taken
                                        // from descStr with the offsets saved for index i.
                                        if (Utils.copy(this@Bank2Activity, descStr.subSequence(startList[i], endList[i]).toString())) {
                                            toast("复制成功")
                                        }
                                    }
                                }
                                ell.setSpan(clickableSpan, startList[i], endList[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                val colorSpan = ForegroundColorSpan(Color.parseColor("#4e8cee"))
                                ell.setSpan(colorSpan, startList[i], endList[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            "url" -> {
                                val clickableSpan = object : ClickableSpan() {
                                    // The link color from the TextView is used, and the underline
                                    // is turned off; the ForegroundColorSpan added below also sets
                                    // the text color.
                                    override fun updateDrawState(ds: TextPaint) {
                                        ds.color = ds.linkColor
                                        ds.isUnderlineText = false
                                    }

                                    override fun onClick(widget: View?) {
                                        val intent = Intent()
                                        intent.action = Intent.ACTION_VIEW
                                        intent.data = Uri.parse(taskUrl)
                                        Utils.jumpWeb(intent, this@Bank2Activity)
                                    }
                                }
                                ell.setSpan(clickableSpan, startList[i], endList[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                                val colorSpan = ForegroundColorSpan(Color.parseColor("#4e8cee"))
                                ell.setSpan(colorSpan, startList[i], endList[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                    }
                    // Without LinkMovementMethod the TextView would not pass taps to the
                    // ClickableSpans.
                    tv_msg.movementMethod = LinkMovementMethod.getInstance()
                    tv_msg.text = ell
                } else tv_msg.text = t.stepMsg
                holder!!.setVisible(R.id.view_1, true).setVisible(R.id.view_2, true)
                // view_2 is hidden only on the last row, after first being shown, so recycled rows
                // do not keep a hidden state.
                if (position == mData!!.size - 1) holder!!.setVisible(R.id.view_2, false) else holder!!.setVisible(R.id.view_2, true)
                // Tapping the step image opens it alone in the photo viewer.
                holder!!.setOnClickListener(R.id.iv) {
                    val arrayList = ArrayList<String>()
                    arrayList.add(t.stepImg)
                    UIHelper.showPicInPhotoView(this@Bank2Activity, arrayList, 0)
                }
                holder!!.setOnClickListener(R.id.iv_up) {
                    // In new-task mode, tapping a slot remembers its row and opens the
                    // camera/album chooser. In record mode it previews the saved image, because
                    // every example slot there is type 2.
                    if (intent.extras!!.getString("type") == "1") {
                        index = position
                        chooseImagePresenter?.showHeaderPop()
                    } else {
                        val arrayList = ArrayList<String>()
                        arrayList.add(imgData[position].path)
                        UIHelper.showPicInPhotoView(this@Bank2Activity, arrayList, 0)
                    }
                }
            }

        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter
    }

    /**
     * Image URLs of an earlier record, in step order; filled by initOther before initAdapter reads
     * them.
     */
    private var imageList = ArrayList<String>()
    private fun initOther() {
        val hashMap = HashMap<String, String>()
        hashMap["recordId"] = recordId
        HttpMethods.getInstance().bankOtherDetail(hashMap, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Bank>> {
            override fun onNext(t: BaseModel<Bank>) {
                if (t.isSuccess) {
                    GlideUtils.getInstance().initCircleImage(getContext(), t.data.taskImg, iv)
                    tv_title.text = t.data.taskTitle
                    changeContent(t.data.taskMoney, t.data.taskNum)
                    taskUrl = t.data.taskUrl
                    // Must come before initAdapter, which copies this list when it starts.
                    imageList.addAll(t.data.recordImgList)
                    initAdapter(t.data.stepDetailsList)
                    // A packetId of "0" means there is no packet, so the icon stays hidden.
                    if (t.data.packetId != "0") {
                        iv_red_packet.visibility = View.VISIBLE
                        packetId = t.data.packetId
                    }

                } else toast(t.msg)
            }

            override fun onError(e: Throwable?) {

            }
        }, false))
    }

    /**
     * Builds the reward line and colors only the amount. The fixed prefix before it is 6
     * characters long, so the span starts at 6. Example: taskMoney "12.5" colors characters 6 to
     * 10.
     */
    private fun changeContent(taskMoney: String, taskNum: String) {
        val ell = SpannableStringBuilder()
        val noFlag = "完成任务奖励$taskMoney" + "元,剩余$taskNum" + "份"
        ell.append(noFlag)
        val forcol = ForegroundColorSpan(Color.parseColor("#f43334"))
        ell.setSpan(forcol, 6, 6 + taskMoney.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_content.text = ell

    }

    private fun initData() {
        val hashMap = HashMap<String, String>()
        hashMap["taskId"] = taskId
        HttpMethods.getInstance().bankDetail(hashMap, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Bank>> {
            override fun onNext(t: BaseModel<Bank>) {
                if (t.isSuccess) {
                    GlideUtils.getInstance().initCircleImage(getContext(), t.data.taskImg, iv)
                    tv_title.text = t.data.taskTitle
                    changeContent(t.data.taskMoney, t.data.taskNum)
                    taskUrl = t.data.taskUrl
                    initAdapter(t.data.stepDetailsList)
                    if (t.data.packetId != "0") {
                        iv_red_packet.visibility = View.VISIBLE
                        packetId = t.data.packetId
                    }
                } else toast(t.msg)
            }

            override fun onError(e: Throwable?) {

            }
        }, false))
    }

    private fun showChoosePop(): View {
        // The density adjustment is applied before inflating, so the chooser layout is measured
        // with it.
        AutoSize.autoConvertDensityOfGlobal(this)
        val root = View.inflate(this, R.layout.dialog_photos_camera, null)
        root.findViewById<Button>(R.id.bt_1).text = "拍照"
        root.findViewById<Button>(R.id.bt_2).text = "从相册中获取"
        root.findViewById<Button>(R.id.bt_1).setOnClickListener { chooseImagePresenter!!.clickCamera() }
        root.findViewById<Button>(R.id.bt_2).setOnClickListener { chooseImagePresenter!!.clickAlbum() }
        root.findViewById<Button>(R.id.bt_cancel).setOnClickListener { chooseImagePresenter!!.cancelUpdateHeader() }
        return root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 from the presenter's own request is accepted. Other results, such
        // as a cancelled pick, leave the slots as they are.
        if (resultCode == 200 && requestCode == chooseImagePresenter!!.requestCode) {
            val photoFrom = data!!.getStringExtra("pic_path")
            // The slot at index becomes type 2 with the picked local path, so submit will upload
            // it; the adapter then redraws to show the photo.
            val item = imgData[index]
            item.type = 2
            item.path = photoFrom
            imgData.removeAt(index)
            imgData.add(index, item)
            commonAdapter?.notifyDataSetChanged()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (GET_CAMERA_PERMISSION == requestCode) {
            // Only the first grant result is read. When it is granted, the camera opens with the
            // presenter's own fromCamra and requestCode values.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                chooseImagePresenter!!.apply { openCamra(fromCamra, this.requestCode) }
            else toast("拒绝请求")
        }
    }

    /**
     * Left empty, as this screen does not subscribe to the event bus (isBindEventBus returns
     * false).
     */
    override fun onEventComming(eventCenter: EventCenter<*>?) {

    }

    override fun isBindEventBus(): Boolean {
        return false
    }


}

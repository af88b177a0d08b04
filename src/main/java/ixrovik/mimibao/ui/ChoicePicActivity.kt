package ixrovik.mimibao.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore

import androidx.core.content.FileProvider

import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.utils.FileUtils

import java.io.File
import java.io.FileOutputStream

/**
 * Takes a photo ("from_camra" true) or picks one from the album, and hands the picture's file path back to the
 * caller as "pic_path" with result code 200 (the code the callers check). "need_zoom" is accepted but no crop is
 * done: the picture is returned as taken or picked. Cancelling returns RESULT_CANCELED.
 */
class ChoicePicActivity : ToolsBaseActivity() {
    private val REQUEST_CAMERA = 1
    private val REQUEST_ALBUM = 2
    private val RESULT_PIC = 200

    /** The file the camera writes into; kept across a re-creation while the camera app is open. */
    private var tmpFile: File? = null
    private var restored = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, which calls init(): a re-created screen waits for the pending result.
        if (savedInstanceState != null) {
            restored = true
            val path = savedInstanceState.getString("tmp_path")
            if (path != null) tmpFile = File(path)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        tmpFile?.let { outState.putString("tmp_path", it.absolutePath) }
    }

    override fun init() {
        if (restored) return
        if (intent.getBooleanExtra("from_camra", false)) {
            openCamera()
        } else {
            openAlbum()
        }
    }

    private fun openCamera() {
        try {
            tmpFile = FileUtils.createTmpFile(this)
        } catch (e: Exception) {
            toast("图片错误")
            finish()
            return
        }
        val uri = if (Build.VERSION.SDK_INT < 24) {
            Uri.fromFile(tmpFile)
        } else {
            FileProvider.getUriForFile(this, "com.ixrovik.thetime.fileprovider", tmpFile!!)
        }
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            startActivityForResult(camera, REQUEST_CAMERA)
        } catch (e: ActivityNotFoundException) {
            tmpFile?.delete()
            toast("无法启动相机!")
            finish()
        }
    }

    private fun openAlbum() {
        val album = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        album.type = "image/*"
        try {
            startActivityForResult(album, REQUEST_ALBUM)
        } catch (e: ActivityNotFoundException) {
            toast("无法打开相册!")
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) tmpFile?.delete()
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        var path: String? = null
        when (requestCode) {
            REQUEST_CAMERA -> {
                if (tmpFile != null && tmpFile!!.length() > 0) path = tmpFile!!.absolutePath
            }
            REQUEST_ALBUM -> {
                val uri = data?.data
                if (uri != null) path = copyToFile(uri)
            }
        }
        if (path == null) {
            toast("图片错误")
            setResult(Activity.RESULT_CANCELED)
        } else {
            val result = Intent()
            result.putExtra("pic_path", path)
            setResult(RESULT_PIC, result)
        }
        finish()
    }

    /**
     * The album answers with a content Uri; its bytes are copied into a file of the app so callers get a plain
     * path they can show and upload.
     */
    private fun copyToFile(uri: Uri): String? {
        return try {
            val file = FileUtils.createTmpFile(this)
            contentResolver.openInputStream(uri)!!.use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            }
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    override fun getContentLayoutId(): Int = R.layout.activity_choice_pic

    override fun isBindEventBus(): Boolean = false

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
}

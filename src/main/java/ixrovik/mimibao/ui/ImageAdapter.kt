/*
 * Feeds a nine-grid image view: each PhotoInfo cell is loaded from its url through Glide. Tapping
 * a cell opens the photo viewer on the constructor's photos list at the tapped index.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jaeger.ninegridimageview.NineGridImageViewAdapter
import ixrovik.mimibao.mvp.model.PhotoInfo
import ixrovik.mimibao.utils.UIHelper

class ImageAdapter(val photos:ArrayList<String>) : NineGridImageViewAdapter<PhotoInfo>() {
    override fun onDisplayImage(context: Context?, imageView: ImageView?, t: PhotoInfo?) {
        Glide.with(context).load(t!!.url).into(imageView)
    }

    override fun onItemImageClick(context: Context?, index: Int, list: MutableList<PhotoInfo>?) {
        UIHelper.showPicInPhotoView(context,photos,index)
    }

}

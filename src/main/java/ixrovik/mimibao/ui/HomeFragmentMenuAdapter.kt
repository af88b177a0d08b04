/*
 * Binds each Menu row for a CommonAdapter: writes menuName into tv_menu_name and loads menuIcon
 * into iv_icon through GlideUtils, using the fragment's context.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.widget.ImageView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import ixrovik.mimibao.R
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.utils.GlideUtils

class HomeFragmentMenuAdapter(private val fragment: HomeFragment, private val list: List<Menu>, context: Context?, layoutId: Int, datas: List<Menu>?) : CommonAdapter<Menu>(context, layoutId, datas) {

    override fun convert(holder: ViewHolder?, t: Menu?, position: Int) {
        // Both holder and item are force-unwrapped, so a null from the adapter throws.
        holder!!.setText(R.id.tv_menu_name, t!!.menuName)
        val icon = holder.getView<ImageView>(R.id.iv_icon)
        GlideUtils.getInstance().initImage(fragment.context, t.menuIcon, icon)
    }
}

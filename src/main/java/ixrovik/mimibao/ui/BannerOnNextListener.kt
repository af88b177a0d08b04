/*
 * Handles the banner response for GoodsAllFragment. When the result is successful and its list is
 * non-empty, it builds a BannerAdapter and installs it on the banner view inside the fragment's
 * header. Clicking a banner item opens WebActivity with that banner's name and URL. An
 * unsuccessful result shows the server message as a toast instead.
 */
package ixrovik.mimibao.ui

import android.content.Intent

import com.example.library.banner.BannerLayout

import me.jessyan.autosize.AutoSize

import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.adapter.BannerAdapter
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BannerList
import ixrovik.mimibao.mvp.model.BaseModel

class BannerOnNextListener(private val fragment: GoodsAllFragment) : ProgressSubscriber.SubscriberOnNextListener<BaseModel<BannerList>> {


    override fun onNext(t: BaseModel<BannerList>?) {
        if (t!!.isSuccess){
            if (t.data.list!!.isNotEmpty()){
                AutoSize.autoConvertDensityOfGlobal(fragment.activity)
                val adapter= BannerAdapter(fragment.context,t.data.list,true)
                adapter.setOnBannerItemClickListener { i ->
                    val intent = Intent()
                    intent.putExtra("title",t.data.list!![i].bannerName)
                    intent.putExtra("content",t.data.list!![i].bannerUrl)
                    intent.setClass(fragment.context,WebActivity::class.java)
                    fragment.startActivity(intent)
                }
                // The banner sits in the header view held by fragment.inflater, which
                // initHeaderView assigns before it calls initBanner, so the lookup finds the
                // header's banner.
                fragment.inflater!!.findViewById<BannerLayout>(R.id.banner).setAdapter(adapter)
            }
        }else{
            fragment.context!!.toast(t.msg)
        }
    }

    override fun onError(throwable: Throwable?) {
    }

}

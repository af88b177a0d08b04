/*
 * Banner ad callbacks that do nothing on either ad receipt or no ad.
 */
package ixrovik.mimibao.ui

import com.qq.e.ads.banner.AbstractBannerADListener
import com.qq.e.comm.util.AdError

class RedPacketDetailAdListener : AbstractBannerADListener() {
    override fun onADReceiv() {

    }

    override fun onNoAD(p0: AdError?) {

    }
}

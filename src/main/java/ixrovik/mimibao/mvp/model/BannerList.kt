/*
 * Holds an optional list of banners, each with optional URL, name and picture strings.
 */
package ixrovik.mimibao.mvp.model

class BannerList {
    var list: List<Banner>? = null

    inner class Banner {

        var bannerUrl: String? = null
        var bannerName: String? = null
        var bannerPic: String? = null
    }
}

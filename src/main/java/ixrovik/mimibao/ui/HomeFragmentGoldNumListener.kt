/*
 * Handles an advertising-list response by routing each ad to the home fragment, then restarts the
 * on-screen countdown. Each ad is dispatched by source and type: some are shown in place through
 * initShowAd, others are stored on a per-source fragment field and passed to the host
 * MainActivity's loadAd. After the loop, the shared CountDownUtils singleton is cleaned and given
 * a new countdown whose length comes from the response. Each tick writes its text into tv_time,
 * and completion calls initRedPage. Errors are ignored.
 */
package ixrovik.mimibao.ui

import android.widget.TextView
import ixrovik.mimibao.MainActivity
import ixrovik.mimibao.R
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.AdvertisingList
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.utils.CountDownUtils
import ixrovik.mimibao.utils.DateUtils

class HomeFragmentGoldNumListener(private val listFragment: HomeFragment) : ProgressSubscriber.SubscriberOnNextListener<BaseModel<AdvertisingList>> {

    override fun onNext(list: BaseModel<AdvertisingList>?) {
        // The response is force-unwrapped, so a null response throws; a failed response skips both
        // the ad dispatch and the countdown reset.
        if (list!!.isSuccess) {
            for (advertising in list.data.list) {
                // Sources other than "1", "2" and "3", and type combinations not matched below,
                // are skipped; source "2" only handles type "3".
                when (advertising.advertisingSource) {
                    "1" ->
                        if (advertising.advertisingType == "2") {
                            listFragment.initShowAd(advertising)
                        } else if (advertising.advertisingType == "3") {
                            // When several ads share a source and type "3", each overwrites the
                            // same fragment field and triggers its own loadAd.
                            listFragment.qqAdvertising = advertising
                            (listFragment.activity as MainActivity).loadAd(advertising)

                        }
                    "2" ->
                        if (advertising.advertisingType == "3") {
                            listFragment.sigAdvertising = advertising
                            (listFragment.activity as MainActivity).loadAd(advertising)
                        }
                    "3" ->
                        if (advertising.advertisingType == "2") {
                            listFragment.initShowAd(advertising)
                        } else if (advertising.advertisingType == "3") {
                            listFragment.ttAdvertising = advertising
                            (listFragment.activity as MainActivity).loadAd(advertising)
                        }
                    else -> {
                    }
                }
            }
            CountDownUtils.getInstance().clean()
            // The end time is now plus timeMills parsed as a Long, e.g. "60000" ends 60 s after
            // now; a non-numeric value throws NumberFormatException.
            CountDownUtils.getInstance().create(
                DateUtils.getCurrentTimeMillis() + list.data.timeMills.toLong(), DateUtils.getCurrentTimeMillis(),
                object : CountDownUtils.TimeChangeListener {
                    override fun start(start: String) {
                        // view!! throws if a tick arrives after the fragment's view is gone.
                        listFragment.view!!.findViewById<TextView>(R.id.tv_time).text = start
                    }

                    override fun underWay(underWay: String) {
                        listFragment.view!!.findViewById<TextView>(R.id.tv_time).text = underWay
                    }

                    override fun complete() {
                        listFragment.initRedPage()
                    }
                })
        }
    }

    override fun onError(e: Throwable?) {

    }
}

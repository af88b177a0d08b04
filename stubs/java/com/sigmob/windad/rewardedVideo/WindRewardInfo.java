// Stand-in for the Sigmob ads SDK (not served here): only the members this app calls.
package com.sigmob.windad.rewardedVideo;

/** What a closed ad reports; no ad is ever shown here, so none is made. */
public class WindRewardInfo {

    private final boolean complete;

    WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}

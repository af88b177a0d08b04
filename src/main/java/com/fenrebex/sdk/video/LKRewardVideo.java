package com.fenrebex.sdk.video;

/**
 * Stand-in for the SDK's rewarded-video ad (the ad service is not available here). The app only
 * declares a field of this type (ui/dialog/VideoFragment.kt) and never uses it.
 */
public class LKRewardVideo {
}

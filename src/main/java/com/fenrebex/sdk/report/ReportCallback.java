package com.fenrebex.sdk.report;

import com.fenrebex.sdk.net.RequestQueue;

/**
 * The answer to a report is not used, and a failed report is dropped.
 */
public final class ReportCallback implements RequestQueue.Callback {

    @Override
    public void onResponse(int code) {
    }

    @Override
    public void onFailure(Exception e) {
    }
}

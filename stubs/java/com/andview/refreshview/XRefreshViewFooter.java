// Stand-in for the XRefreshView library (not served here): only the members this app calls.
package com.andview.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer under the list: a spinner and a line of text while more items load, the text alone
 * once everything is loaded.
 */
public class XRefreshViewFooter extends LinearLayout {

    private final ProgressBar mProgressBar;
    private final TextView mTextView;

    public XRefreshViewFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(mProgressBar);
        mTextView = new TextView(context);
        mTextView.setPadding(padding / 2, 0, 0, 0);
        addView(mTextView);
    }

    void showLoading() {
        mProgressBar.setVisibility(VISIBLE);
        mTextView.setText("正在加载...");
    }

    void showComplete() {
        mProgressBar.setVisibility(GONE);
        mTextView.setText("没有更多数据了");
    }
}

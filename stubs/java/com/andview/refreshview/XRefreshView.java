// Stand-in for the XRefreshView library (not served here): only the members this app calls.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A container around one list (its first child from the layout). Pulling down at the top of the
 * list and letting go past the threshold calls onRefresh; reaching the end of a RecyclerView
 * (autoLoadMore) or pulling up at its end calls onLoadMore, until setLoadComplete(true). An
 * empty view, when enabled, takes the list's place and can still be pulled to refresh.
 */
public class XRefreshView extends LinearLayout {

    /** Listener with empty defaults; override what is needed. */
    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    private final int mTouchSlop;
    private final int mThreshold;
    private final TextView mHeader;
    private View mContent;
    private View mFooter;
    private View mEmptyView;
    private SimpleXRefreshListener mListener;

    private int mPinnedTime;
    private boolean mMoveForHorizontal;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    private boolean mAutoLoadMore = true;
    private boolean mReleaseToLoadMore;
    private boolean mRecyclerViewPullUp;
    private boolean mPullUpWhenLoadCompleted;

    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mLoadComplete;
    private boolean mEmptyEnabled;

    private float mDownX;
    private float mDownY;
    private int mDragDirection; // 1 pulling down, -1 pulling up, 0 none

    private final Runnable mHideHeader = new Runnable() {
        @Override
        public void run() {
            setHeaderHeight(0);
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        // The header here is a bare TextView whose layout height is the pull distance; the real
        // library's XRefreshViewHeader has an arrow, a progress indicator and a refresh-time line.
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mFooter = new XRefreshViewFooter(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        if (mContent != null) {
            LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
            mContent.setLayoutParams(lp);
            if (mContent instanceof RecyclerView) {
                ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && mAutoLoadMore && !recyclerView.canScrollVertically(1)) {
                            startLoadMore();
                        }
                    }
                });
            }
        }
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooter.setVisibility(GONE);
    }

    public void setPinnedTime(int pinnedTime) {
        mPinnedTime = pinnedTime;
    }

    public void setMoveForHorizontal(boolean moveForHorizontal) {
        mMoveForHorizontal = moveForHorizontal;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        if (!enable) {
            mLoading = false;
        }
        showFooter();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void enableReleaseToLoadMore(boolean enable) {
        mReleaseToLoadMore = enable;
    }

    public void enableRecyclerViewPullUp(boolean enable) {
        mRecyclerViewPullUp = enable;
    }

    public void enablePullUpWhenLoadCompleted(boolean enable) {
        mPullUpWhenLoadCompleted = enable;
    }

    public void setCustomFooterView(View footer) {
        int index = indexOfChild(mFooter);
        if (index >= 0) {
            removeViewAt(index);
            addView(footer, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mFooter = footer;
        showFooter();
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mListener = listener;
    }

    public void setEmptyView(int layoutId) {
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    public void setEmptyView(View emptyView) {
        if (mEmptyView != null) {
            removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        if (emptyView.getParent() == null) {
            addView(emptyView, indexOfChild(mContent) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        enableEmptyView(mEmptyEnabled);
    }

    /** Shows the empty view in place of the list (when an empty view was set). */
    public void enableEmptyView(boolean enable) {
        mEmptyEnabled = enable;
        if (mEmptyView == null) {
            return;
        }
        mEmptyView.setVisibility(enable ? VISIBLE : GONE);
        if (mContent != null) {
            mContent.setVisibility(enable ? GONE : VISIBLE);
        }
    }

    public void setLoadComplete(boolean complete) {
        mLoadComplete = complete;
        if (complete) {
            mLoading = false;
        }
        showFooter();
    }

    public void stopLoadMore() {
        mLoading = false;
        showFooter();
    }

    public void stopRefresh() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        mHeader.setText("刷新完成");
        removeCallbacks(mHideHeader);
        // After the pinned time the header snaps to zero height here; the real library scrolls it
        // back with an animation.
        postDelayed(mHideHeader, mPinnedTime);
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeader.setText("正在刷新...");
        setHeaderHeight(mThreshold);
        if (mListener != null) {
            mListener.onRefresh(true);
        }
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mLoading || mLoadComplete || mRefreshing || mListener == null) {
            return;
        }
        mLoading = true;
        showFooter();
        mListener.onLoadMore(false);
    }

    private void showFooter() {
        boolean loading = mPullLoadEnable && mLoading;
        boolean complete = mPullLoadEnable && mLoadComplete && !mLoading;
        mFooter.setVisibility(loading || complete ? VISIBLE : GONE);
        if (mFooter instanceof XRefreshViewFooter) {
            if (loading) {
                ((XRefreshViewFooter) mFooter).showLoading();
            } else if (complete) {
                ((XRefreshViewFooter) mFooter).showComplete();
            }
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            mHeader.setLayoutParams(lp);
        }
    }

    private View target() {
        return mEmptyEnabled && mEmptyView != null ? mEmptyView : mContent;
    }

    private boolean canPullDown() {
        View target = target();
        return mPullRefreshEnable && !mRefreshing && !mLoading && target != null && !target.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View target = target();
        return mPullLoadEnable && mRecyclerViewPullUp && !mLoading && !mRefreshing && target != null
                && !target.canScrollVertically(1) && (!mLoadComplete || mPullUpWhenLoadCompleted);
    }

    /** Decides, once the finger has moved past the touch slop, whether this view takes the drag. */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || (mMoveForHorizontal && Math.abs(dx) > Math.abs(dy))) {
            return false;
        }
        if (dy > 0 && canPullDown()) {
            mDragDirection = 1;
        } else if (dy < 0 && canPullUp()) {
            mDragDirection = -1;
        } else {
            return false;
        }
        mDownY = ev.getY();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection == 0) {
                    startDrag(ev);
                }
                break;
            default:
                break;
        }
        return mDragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection == 0 && !startDrag(ev)) {
                    return true;
                }
                float distance = ev.getY() - mDownY;
                if (mDragDirection == 1) {
                    removeCallbacks(mHideHeader);
                    int height = (int) Math.max(0, distance / 2);
                    mHeader.setText(height >= mThreshold ? "释放立即刷新" : "下拉刷新");
                    setHeaderHeight(height);
                } else if (!mReleaseToLoadMore && -distance >= mThreshold) {
                    mDragDirection = 0;
                    startLoadMore();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = ev.getY() - mDownY;
                if (mDragDirection == 1) {
                    if (moved / 2 >= mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (mDragDirection == -1 && -moved >= mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoadMore();
                }
                mDragDirection = 0;
                return true;
            default:
                return true;
        }
    }
}

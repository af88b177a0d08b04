/*
 * Fragment counterpart of the pull-to-refresh base. initView binds the XRefreshView found in the
 * fragment's view, and its listener resets or advances page before calling the subclass's
 * loadData. The subclass then reports the outcome through the success and fail methods. These stop
 * the header or footer, track whether more pages exist, and through loadMoreSuccess decide whether
 * the next pull-up retries the same page.
 */
package ixrovik.mimibao.ui;

import android.view.View;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;

import java.util.List;

import ixrovik.mimibao.R;

/**
 * Description:加载更多和下拉刷新的baseFragment
 */

public abstract class BasePullToRefreshFragment<T> extends BaseFragment {


    public XRefreshView xRefreshView;
    public int page=1;
    public int rows=10;
    public boolean isPullToRefresh=true;
    /**是否重新加载成功*/
    public boolean loadMoreSuccess=true;

    /**
     * Read only once, in initView, to set auto load-more, so a subclass must set it before
     * initView runs.
     */
    public boolean canLoadMore=true;

    @Override
    protected void initView(View view) {
        xRefreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        //设置刷新完成以后，headerview固定的时间
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setAutoLoadMore(canLoadMore);
        xRefreshView.enableReleaseToLoadMore(true);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setCustomFooterView(new XRefreshViewFooter(getMContext()));
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                isPullToRefresh=true;
                loadMoreSuccess=true;
                page=1;
                loadData();
                // Runs after loadData has been started and clears any load-complete state left by
                // a short last page.
                xRefreshView.setLoadComplete(false);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                isPullToRefresh=false;
                // 上次加载失败时重新请求同一页
                if (loadMoreSuccess){
                    // Skipped after loadMoreFail, so a failed page is requested again rather than
                    // jumped over.
                    page++;
                }
                loadData();
            }
        });
    }

    /**
     * 加载更多成功
     * @param result
     */
    protected void loadMoreSuccess(List<T> result) {
        // Example: rows 10 and 6 items returned marks loading complete; 10 items keeps the footer
        // ready for the next page.
        if (result.size() < rows) {
            xRefreshView.setLoadComplete(true);
        }
        xRefreshView.stopLoadMore();
        loadMoreSuccess=true;
    }

    /**
     * 加载更多成功
     * @param result
     */
    protected void loadMoreSuccess(boolean result) {
        if (!result) {
            xRefreshView.setLoadComplete(true);
        }
        xRefreshView.stopLoadMore();
        loadMoreSuccess=true;
    }
    /**
     * 刷新成功
     */
    protected void pullToRefreshSuccess() {
        xRefreshView.stopRefresh();
    }


    /**
     * 刷新成功
     * @param result
     */
    protected void pullToRefreshSuccess(boolean result) {
        loadMoreSuccess=true;
        if (!result) {
            xRefreshView.setPullLoadEnable(false);
        }else {
            // Unlike the activity base, a full result here also re-enables pull-up and clears
            // load-complete, undoing what a short page set before the refresh.
            xRefreshView.setPullLoadEnable(true);
            xRefreshView.setLoadComplete(false);
        }
        xRefreshView.stopRefresh();
    }
    /**
     * 刷新成功
     * @param result
     */
    protected void pullToRefreshSuccess(List<T> result) {
        loadMoreSuccess=true;
        // Example: rows 10 and 4 items returned turns pull-up off; 10 items turns it on and clears
        // load-complete.
        if (result.size() < rows) {
            xRefreshView.setPullLoadEnable(false);
        }else {
            xRefreshView.setPullLoadEnable(true);
            xRefreshView.setLoadComplete(false);
        }
        xRefreshView.stopRefresh();
    }

    /**
     * 加载更多失败
     */
    protected void loadMoreFail(){
        xRefreshView.stopLoadMore();
        loadMoreSuccess=false;
    }
    /**
     * 刷新失败
     */
    protected void pullTorefreshFail() {
        // Only stops the header; page stays at 1, as onRefresh set it, and no empty view is
        // enabled.
        xRefreshView.stopRefresh();
    }

    protected abstract void loadData();
}

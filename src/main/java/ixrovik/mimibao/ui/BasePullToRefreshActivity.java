/*
 * Base activity for paged lists with pull-down refresh and pull-up load-more on the XRefreshView
 * with id xrefreshview. The listener sets page and the flags, then calls the subclass's loadData.
 * loadData is expected to read page, rows and isPullToRefresh, and to call the matching success or
 * fail method when the request ends. Those methods stop the spinner and decide whether more pages
 * remain. loadMoreSuccess carries a failed load-more over to the next pull-up, so the same page is
 * retried.
 */
package ixrovik.mimibao.ui;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;

import java.util.List;

import ixrovik.mimibao.R;

public abstract class BasePullToRefreshActivity<T> extends ToolsBaseActivity {
    /**刷新，加载更多控件*/
    public XRefreshView xRefreshView;
    /**分页参数*/
    public int page=1;
    /**
     * Page size: a result shorter than this is taken as the last page.
     */
    public int rows=10;
    /**刷新类型*/
    public boolean isPullToRefresh=true;
    /**是否重新加载成功*/
    public boolean loadMoreSuccess=true;

    @Override
    protected void init() {
        initView();
    }
    /**
     * 初始化刷新控件
     */
    private void initView() {
        xRefreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        //设置刷新完成以后，headerview固定的时间
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setAutoLoadMore(true);
        xRefreshView.enableReleaseToLoadMore(true);
        xRefreshView.enableRecyclerViewPullUp(true);
        xRefreshView.enablePullUpWhenLoadCompleted(true);
        xRefreshView.setCustomFooterView(new XRefreshViewFooter(this));
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                isPullToRefresh=true;
                loadMoreSuccess=true;
                // Refresh starts again from page 1. Clearing load-complete afterwards allows
                // load-more again after an earlier short page turned it off.
                page=1;
                loadData();
                xRefreshView.setLoadComplete(false);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                isPullToRefresh=false;
                // 上次加载失败时重新请求同一页
                if (loadMoreSuccess){
                    // Example: page 2 fails, so loadMoreFail sets the flag to false; the next
                    // pull-up skips this increment and asks for page 2 again.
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
        // With rows 10, a page of 7 items marks the list complete and the footer stops loading. A
        // page of exactly 10 leaves it open, so one more request may return empty.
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
    protected void pullToRefreshSuccess(List<T> result) {
        loadMoreSuccess=true;
        // A first page shorter than rows turns pull-up loading off, and a full page turns it back
        // on.
        xRefreshView.setPullLoadEnable(result.size() >= rows);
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
    protected void pullToRefreshFail() {
        xRefreshView.stopRefresh();
        // After a failed refresh the view is allowed to show its empty state.
        xRefreshView.enableEmptyView(true);
    }

    /**
     * 加载数据
     */
    protected abstract void loadData();
}

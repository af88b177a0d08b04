/*
 * Turns a horizontal RecyclerView into a card gallery: it sums the horizontal scroll, derives the
 * current card index from that sum, and scales the current card and its two neighbours vertically
 * while the user drags. Card width, which is also one page of scroll, is measured once in a step
 * posted after layout, so padding and side-width setters only count if called before that step
 * runs. When scrolling stops at the first or last card it switches off snapping on its snap
 * helper. Index changes go to an optional listener.
 */
package ixrovik.mimibao.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ixrovik.mimibao.utils.MyLog;
import ixrovik.mimibao.utils.ScreenUtil;

public class CardScaleHelper {
    //当前RecycleView显示的View的Pos
    private int mCurrentItemPos;
    private float mScale = 0.8f;//两边视图scale
    private int mPagePadding = 15;//卡片的padding, 卡片间的距离等于2倍的mPagePadding
    public int mShowLeftCardWidth = 60;//左边卡片显示的大小
    private int mCardWidth;//卡片的宽度
    private int mOnePageWidth;//滑动一页的距离
    private int mCardGalleryWidth;//卡片指示器的宽度
    private RecyclerView mRecyclerView;
    private CardLinearSnapHelper mLinearSnapHelper = new CardLinearSnapHelper();
    private Context mContext;

    //RecycleView横向滑动的累计偏移量
    private int mCurrentItemOffset;

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // At idle, an offset of 0 or the offset of the last card means the list rests
                    // at an end, so the snap helper returns a zero distance; any other state
                    // clears the flag.
                    mLinearSnapHelper.mNoNeedToScroll = mCurrentItemOffset == 0 || mCurrentItemOffset ==
                            getDestItemOffset(recyclerView.getAdapter().getItemCount() - 1);//处于首尾位置时不需要LinearSnapHelper再对齐
                } else {
                    mLinearSnapHelper.mNoNeedToScroll = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx == 0) {
                    return;
                }
                // The offset sums every dx since attaching; both the page index and the scale
                // factors are derived from it.
                mCurrentItemOffset += dx;
                //开始计算当前mCurrentItemPos
                computeCurrentItemPos();
                onScrolledChangedCallback();
            }
        });
        initWidth();
        mLinearSnapHelper.attachToRecyclerView(recyclerView);
    }

    private void initWidth() {
        // Posted so it runs after layout, when getWidth is real; until then mOnePageWidth is 0 and
        // computeCurrentItemPos returns early.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mCardGalleryWidth = mRecyclerView.getWidth();
                // With the default values this subtracts dip2px(150): a width of 1080 minus 450
                // leaves 630 per card.
                mCardWidth = mCardGalleryWidth - ScreenUtil.dip2px(mContext,
                        (mPagePadding + mShowLeftCardWidth) * 2);
                mOnePageWidth = mCardWidth;
                mRecyclerView.smoothScrollToPosition(mCurrentItemPos);
                onScrolledChangedCallback();
            }
        });
    }

    public void setCurrentItemPos(int position) {
        this.mCurrentItemPos = position;
    }

    public int getCurrentItemPos() {
        return mCurrentItemPos;
    }

    /**
     * 计算滑动到指定Item时recycleView的偏移量.
     */
    private int getDestItemOffset(int itemPos) {//itemPos从0开始
        return itemPos * mOnePageWidth;
    }

    private void computeCurrentItemPos() {
        if (mOnePageWidth <= 0) return;

        boolean pageChanged = false;
        //滑动超过一页说明已翻页
        if (Math.abs(mCurrentItemOffset - mCurrentItemPos * mOnePageWidth) >= mOnePageWidth) {
            pageChanged = true;
        }
        if (pageChanged) {
            int tempPos = mCurrentItemPos;
            mCurrentItemPos = mCurrentItemOffset / mOnePageWidth;
            MyLog.i("得到的position的值为：" + mCurrentItemPos);
            if (null != listener) {
                listener.pageChange(mCurrentItemPos);
            }
        }
    }

    private OnPageChangeListener listener;

    public interface OnPageChangeListener {
        void pageChange(int position);
    }

    /**
     * Progress away from the current card is its offset distance divided by one page, floored at
     * 0.0001. With mScale 0.8 and progress 0.5, the current card and both neighbours end at scale
     * 0.9. Neighbours are scaled only if they exist and are laid out.
     */
    private void onScrolledChangedCallback() {
        //这里用OnePageWidth计算mrRecycleview滑动的比例，防止边界的计算错误
        float currentOffsetPercent = (float) Math.max(Math.abs(mCurrentItemOffset - mCurrentItemPos * mOnePageWidth) * 1.0
                / mOnePageWidth, 0.0001);

        int currentPos = mCurrentItemPos;
        View leftView = null;
        View currentView;
        View rightView = null;
        if (currentPos > 0) {
            leftView = mRecyclerView.getLayoutManager().findViewByPosition(currentPos - 1);
        }
        currentView = mRecyclerView.getLayoutManager().findViewByPosition(currentPos);
        if (currentPos < mRecyclerView.getAdapter().getItemCount() - 1) {
            rightView = mRecyclerView.getLayoutManager().findViewByPosition(currentPos + 1);
        }

        //两边的view从mScale变到1，中间的view从1变到mScale
        if (leftView != null) {
            //左边的view从mScale->1
            leftView.setScaleY((1 - mScale) * currentOffsetPercent + mScale);
        }

        if (currentView != null) {
            currentView.setScaleY((mScale - 1) * currentOffsetPercent + 1);
        }
        if (rightView != null) {
            //右边的view从mScale->1
            rightView.setScaleY((1 - mScale) * currentOffsetPercent + mScale);
        }
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setPagePadding(int pagePadding) {
        mPagePadding = pagePadding;
    }

    public void setShowLeftCardWidth(int showLeftCardWidth) {
        mShowLeftCardWidth = showLeftCardWidth;
    }

    public void setListener(OnPageChangeListener listener) {
        this.listener = listener;
    }
}

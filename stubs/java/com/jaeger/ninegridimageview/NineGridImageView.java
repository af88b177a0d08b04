// Stand-in for the NineGridImageView library (not served here): only the members this app calls.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out up to nine images in square cells, three to a row (two to a row for four images), and
 * hands each image to the adapter to display and each tap to the adapter.
 */
public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX_COUNT = 9;

    private final int mGap;
    private NineGridImageViewAdapter<T> mAdapter;
    private final List<T> mImgDataList = new ArrayList<>();
    private final List<ImageView> mImageViews = new ArrayList<>();
    private int mColumns = 3;
    private int mCellSize;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap is fixed at 4dp in this stub, and the layout attributes are ignored, unlike the
        // library, which reads settings such as imgGap and maxSize from them.
        mGap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public NineGridImageViewAdapter<T> getAdapter() {
        return mAdapter;
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public void setImagesData(List<T> list) {
        mImgDataList.clear();
        if (list != null) {
            mImgDataList.addAll(list.subList(0, Math.min(list.size(), MAX_COUNT)));
        }
        int count = mImgDataList.size();
        mColumns = count == 4 ? 2 : 3;
        while (mImageViews.size() < count) {
            mImageViews.add(newImageView(mImageViews.size()));
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = mImageViews.get(i);
            addView(imageView);
            if (mAdapter != null) {
                mAdapter.onDisplayImage(getContext(), imageView, mImgDataList.get(i));
            }
        }
        requestLayout();
    }

    private ImageView newImageView(final int index) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    mAdapter.onItemImageClick(getContext(), index, mImgDataList);
                }
            }
        });
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        mCellSize = Math.max(0, (innerWidth - 2 * mGap) / 3);
        int rows = (count + mColumns - 1) / mColumns;
        int height = rows == 0 ? 0 : rows * mCellSize + (rows - 1) * mGap;
        int cellSpec = MeasureSpec.makeMeasureSpec(mCellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / mColumns;
            int column = i % mColumns;
            int left = getPaddingLeft() + column * (mCellSize + mGap);
            int top = getPaddingTop() + row * (mCellSize + mGap);
            getChildAt(i).layout(left, top, left + mCellSize, top + mCellSize);
        }
    }
}

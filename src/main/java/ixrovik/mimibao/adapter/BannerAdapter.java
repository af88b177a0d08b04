/*
 * Feeds a banner carousel: the picture URL of each banner in the given list is loaded by Glide
 * into an inflated image item. A flag fixed at construction picks both the item layout and whether
 * images get rounded corners, so layout and binding stay in step. Taps on an image are forwarded,
 * with that item's list index, to a listener set from outside. The listener field is read at tap
 * time, so it may be set before or after binding.
 */
package ixrovik.mimibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.library.banner.BannerLayout;

import java.util.ArrayList;
import java.util.List;

import ixrovik.mimibao.R;
import ixrovik.mimibao.mvp.model.BannerList;

/**
 * description: 轮播图Adapter
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {

    private Context context;
    private List<String> urlList;
    private boolean showCard = true;    // 是否显示卡片样式

    /**
     * Copies only the picture URL of each banner into a new list; card style stays on by default.
     */
    public BannerAdapter(Context context, List<BannerList.Banner> urlList) {
        this.context = context;
        List<String> tempData = new ArrayList<>();
        for (BannerList.Banner url : urlList) {
            tempData.add(url.getBannerPic());
        }
        this.urlList = tempData;
    }

    public BannerAdapter(Context context, List<BannerList.Banner> urlList, boolean showCard) {
        this.context = context;
        List<String> tempData = new ArrayList<>();
        for (BannerList.Banner url : urlList) {
            tempData.add(url.getBannerPic());
        }
        this.urlList = tempData;
        this.showCard = showCard;
    }

    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout picked here must match the showCard branch in onBindViewHolder, which decides
        // whether corners are rounded.
        if (showCard) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image2, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (null == urlList || urlList.isEmpty()) {
            return;
        }
        // The modulo keeps the index inside the list for any position; with getItemCount equal to
        // the list size, position 3 of 5 items maps to index 3.
        final int index = position % urlList.size();
        String url = urlList.get(index);
        ImageView imageView = holder.imageView;
        if (showCard) {
            // A corner radius of 20 pixels, applied to the loaded image as a Glide bitmap
            // transform.
            RoundedCorners roundedCorners = new RoundedCorners(20);
            RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);
            Glide.with(context).load(url).apply(options).into(holder.imageView);
        } else {
            Glide.with(context).load(url).into(holder.imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so taps made before a listener is set do nothing.
                if (onBannerItemClickListener != null) {
                    onBannerItemClickListener.onItemClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return null != urlList ? urlList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
        }
    }
}

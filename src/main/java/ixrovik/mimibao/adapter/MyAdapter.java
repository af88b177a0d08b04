/*
 * Shows privilege tiers as cards, each holding a three-column grid of menu items. Binding an outer
 * card picks that tier's menu list by position and styles the card. It then builds a fresh inner
 * adapter whose taps open WebActivity with the item's name and URL. Only positions 0 to 2 get
 * styling and data; any other position binds an empty grid.
 */
package ixrovik.mimibao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import ixrovik.mimibao.R;
import ixrovik.mimibao.decoration.SpacesItemDecoration;
import ixrovik.mimibao.mvp.model.Menu;
import ixrovik.mimibao.mvp.model.MenuList;
import ixrovik.mimibao.ui.WebActivity;
import ixrovik.mimibao.utils.GlideUtils;
import ixrovik.mimibao.utils.MyLog;
import ixrovik.mimibao.utils.Utils;

/**
 * description: 会员特权Adapter
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private List<MenuList> mData;
    private Context mContext;
    private ViewHolder mHolder;
    private int position = 0;
    public MyAdapter(Context mContext, List<MenuList> data){
        this.mData=data;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vip_equity_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Binds each grid cell: title and content text come from the menu. Menus of type "3" get one
     * pair of text colors and every other type another pair. The icon is loaded as a circle.
     */
    private CommonAdapter<Menu> initAdapter(ArrayList<Menu> data){
        CommonAdapter<Menu> adapter = new CommonAdapter<Menu>(mContext,R.layout.vip_equity_list_item_layout,data) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, Menu menu, int position) {
                holder.setText(R.id.tv_title,menu.menuName)
                        .setText(R.id.tv_content,menu.menuMsg);
                ImageView iv_icon = holder.getView(R.id.iv_img);
                if("3".equals(menu.menuType)){
                    holder.setTextColor(R.id.tv_title, Color.parseColor("#DEB56F"))
                            .setTextColor(R.id.tv_content,Color.parseColor("#D2D2D2"));
                }else{
                    holder.setTextColor(R.id.tv_title,Color.parseColor("#000000"))
                            .setTextColor(R.id.tv_content,Color.parseColor("#976510"));
                }

                GlideUtils.getInstance().initCircleImage(mContext,menu.menuIcon,iv_icon);
            }
        };
        return adapter;
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position) {
        // mHolder is overwritten on every bind, so it only points at the most recently bound card.
        this.mHolder = holder;
        MyLog.i("进入一次");
        // A new list is made for each bind; the click listener below reads this same list, so tap
        // positions map to the menus shown in this card.
        ArrayList<Menu> data = new ArrayList<>();
        // Positions 0 and 1 share title and line colors and differ only in background; position 2
        // uses the same title color that menuType "3" items get.
        if(position==0){
            data.addAll(mData.get(0).list);
            mHolder.tvTitle.setText("创客特权");
            mHolder.linearLayout.setBackgroundResource(R.drawable.ll_vip_equity_bg_1);
            mHolder.tvTitle.setTextColor(Color.parseColor("#694509"));
            mHolder.view1.setBackgroundColor(Color.parseColor("#694509"));
            mHolder.view2.setBackgroundColor(Color.parseColor("#694509"));
        }else if(position==1){
            data.addAll(mData.get(1).list);
            mHolder.tvTitle.setText("经理特权");
            mHolder.linearLayout.setBackgroundResource(R.drawable.ll_vip_equity_bg_2);
            mHolder.tvTitle.setTextColor(Color.parseColor("#694509"));
            mHolder.view1.setBackgroundColor(Color.parseColor("#694509"));
            mHolder.view2.setBackgroundColor(Color.parseColor("#694509"));
        }else if(position==2){
            data.addAll(mData.get(2).list);
            mHolder.tvTitle.setText("合伙人特权");
            mHolder.linearLayout.setBackgroundResource(R.drawable.ll_vip_equity_bg_3);
            mHolder.tvTitle.setTextColor(Color.parseColor("#DEB56F"));
            mHolder.view1.setBackgroundColor(Color.parseColor("#DEB56F"));
            mHolder.view2.setBackgroundColor(Color.parseColor("#DEB56F"));
        }
        CommonAdapter<Menu> adapter = initAdapter(data);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position comes from the inner adapter and indexes the list captured for this
                // card; the extras "title" and "content" carry the menu name and URL.
                Menu menu = data.get(position);
                Intent intent =new Intent();
                intent.putExtra("title", menu.menuName);
                intent.putExtra("content", menu.menuUrl);
                intent.setClass(mContext, WebActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext,3));
        // Recycled holders keep their decorations, so adding one only when none exists stops the
        // spacing from stacking up on rebinding.
        if (holder.recyclerView.getItemDecorationCount() == 0) {
            holder.recyclerView.addItemDecoration(new SpacesItemDecoration(Utils.dp2px(8, mContext), 0));
        }
        holder.recyclerView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds the card title, its inner grid, the background container, and two plain views colored
     * to match the title.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private RecyclerView recyclerView;
        private LinearLayout linearLayout;
        private View view1;
        private View view2;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            recyclerView = view.findViewById(R.id.recyclerview);
            linearLayout = view.findViewById(R.id.ll_all);
            view1 = view.findViewById(R.id.view_1);
            view2 = view.findViewById(R.id.view_2);
        }
    }

}

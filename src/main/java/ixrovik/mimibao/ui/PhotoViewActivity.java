/*
 * Shows a swipeable gallery of image paths passed in the launching intent, starting at a given
 * index, with a "current/total" title. The inner PagerAdapter builds one PhotoView per page and
 * loads it through GlideUtils. Tapping a page closes the screen. Long-pressing opens a bottom
 * popup whose download action saves the current image on a background thread. The position field
 * is shared state: onPageSelected updates it, and both the long-press handler and the download
 * action read it.
 */
package ixrovik.mimibao.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import ixrovik.mimibao.R;
import ixrovik.mimibao.eventbus.EventCenter;
import ixrovik.mimibao.utils.DirUtils;
import ixrovik.mimibao.utils.FileUtils;
import ixrovik.mimibao.utils.GlideUtils;
import ixrovik.mimibao.widget.PhotoViewPager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看界面
 */
public class PhotoViewActivity extends ToolsBaseActivity {

    public static final String PHOTO_VIEW_LIST = "PHOTO_VIEW_LIST";
    public static final String PHOTO_VIEW_CURRENT_ITEM = "PHOTO_VIEW_CURRENT_ITEM";//图片viewpager的页码 由0开始

    private List<String> mList;
    private int mItem;

    private TextView mTvTitle;
    private PhotoViewPager mViewPager;


    @Override
    protected boolean isBindEventBus() {
        return false;
    }

    @Override
    protected void init() {
        mViewPager = (PhotoViewPager) findViewById(R.id.photo_view_vp);
        mTvTitle = (TextView) findViewById(R.id.top_view_title);
        Intent intent = getIntent();
        mList = intent.getStringArrayListExtra(PHOTO_VIEW_LIST);
        mItem = intent.getIntExtra(PHOTO_VIEW_CURRENT_ITEM, 0);
        // Set before the checks below, so position holds the start index even before any page
        // change fires.
        position=mItem;
        // With no images, or with a start index outside the list, the screen stays without an
        // adapter and shows nothing.
        if (mList == null || mList.size() == 0) {
            return;
        }
        if (mItem < 0 || mItem >= mList.size()) {
            return;
        }

        mViewPager.setAdapter(new SamplePagerAdapter(mList));
        // One-based counter: starting at index 0 of 5 images shows 1/5.
        mTvTitle.setText((mItem + 1) + "/" + mList.size());
        mViewPager.setCurrentItem(mItem);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared position in step with the visible page, which the popup and the
                // download read.
                PhotoViewActivity.this.position=position;
                mTvTitle.setText(position + 1 + "/" + mList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_photo_view;
    }

    public class SamplePagerAdapter extends PagerAdapter {
        public List<String> mList;

        public SamplePagerAdapter(List<String> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList==null?0:mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                    finish();
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // position here is the activity's current-page field, not the argument i, so
                    // the popup acts on the page on screen. Returning false leaves the long click
                    // unconsumed.
                    showDownPop(mList.get(position));
                    return false;
                }
            });
            // Each page loads its own path by index i.
            GlideUtils.getInstance().initImage(PhotoViewActivity.this,
                      mList.get(i),photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are added to the container in instantiateItem and removed here.
            // isViewFromObject compares by identity because the object returned for each page is
            // the view itself.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private float startX;
    private float startY;
    private int position=-1;//当前图片的位置

    @Override
    protected void onEventComming(@NotNull EventCenter<?> eventCenter) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    PopupWindow down_image_pop;

    TextView tv_down_image;
    TextView tv_cancel;

    View down_image_view;

    private void showDownPop(String path) {
        // The popup content is inflated and its listeners wired only on the first long press, then
        // reused.
        if (down_image_view == null) {
            down_image_view = View.inflate(this, R.layout.pop_down_img,null);
            tv_down_image = (TextView) down_image_view.findViewById(R.id.tv_down_image);
            tv_cancel = (TextView) down_image_view.findViewById(R.id.tv_cancel);

            tv_down_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    down_image_pop.dismiss();
                    // The download runs off the main thread. It reads position at click time, so
                    // it saves the image showing then, into the directory from
                    // DirUtils.getDCIMDir.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String self_save = DirUtils.getDCIMDir();
                            FileUtils.downloadFile(PhotoViewActivity.this,mList.get(position),self_save);
                        }
                    }).start();
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    down_image_pop.dismiss();
                }
            });
        }
        // The PopupWindow is also created once and kept for later long presses.
        if (down_image_pop == null) {
            down_image_pop = new PopupWindow(this);
            down_image_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            down_image_pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // PopupWindow needs a background drawable to handle touches outside it and the back
            // key on older platforms.
            down_image_pop.setBackgroundDrawable(new BitmapDrawable());
        }

        down_image_pop.setContentView(down_image_view);

        // Shown full width at the bottom of the window that holds the pager.
        down_image_pop.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);
        down_image_pop.update();
    }
}

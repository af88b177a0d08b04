package ixrovik.mimibao.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are ready-made views from the list, and each view is its own key object.
 */
public class GuidePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private List<View> mList;

    public GuidePagerAdapter(List<View> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can be added only while it has no parent, so it must be removed in destroyItem
        // before being added again.
        container.addView(mList.get(position));
        return mList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view at the same position it was added from.
        container.removeView(mList.get(position));
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by instantiateItem(ViewGroup, int).
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself.
        return view == object;
    }
}

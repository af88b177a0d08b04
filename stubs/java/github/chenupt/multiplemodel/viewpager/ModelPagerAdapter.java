// Stand-in for the multiplemodel library (not served here): only the members this app calls.
package github.chenupt.multiplemodel.viewpager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Shows the manager's fragments as pages, with their titles as page titles.
 */
public class ModelPagerAdapter extends FragmentPagerAdapter {

    private final PagerModelManager mManager;

    public ModelPagerAdapter(FragmentManager fm, PagerModelManager manager) {
        super(fm);
        mManager = manager;
    }

    @Override
    public Fragment getItem(int position) {
        return mManager.fragments.get(position);
    }

    @Override
    public int getCount() {
        return mManager.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mManager.titles.get(position);
    }
}

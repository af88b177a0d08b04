// Stand-in for the multiplemodel library (not served here): only the members this app calls.
package github.chenupt.multiplemodel.viewpager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager: fragments with their titles, in order.
 */
public class PagerModelManager {

    final List<Fragment> fragments = new ArrayList<>();
    final List<String> titles = new ArrayList<>();

    public PagerModelManager addCommonFragment(List<Fragment> fragmentList, List<String> titleList) {
        for (int i = 0; i < fragmentList.size(); i++) {
            fragments.add(fragmentList.get(i));
            titles.add(titleList != null && i < titleList.size() ? titleList.get(i) : null);
        }
        return this;
    }
}

/*
 * Snaps a horizontal list to its nearest card as LinearSnapHelper does, except that a public flag
 * set by CardScaleHelper makes the snap distance zero, so the list stays where it stopped.
 */
package ixrovik.mimibao.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardLinearSnapHelper extends LinearSnapHelper {

    public boolean mNoNeedToScroll = false;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {

        //Method is called when the scroll stops finding the finally displayed view
        if (mNoNeedToScroll) {
            return new int[]{0, 0};
        }
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }
}
